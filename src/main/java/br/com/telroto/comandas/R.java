package br.com.telroto.comandas;

/** Recursos usados pelo aplicativo. */
public final class R {
    private R() {
    }

    public static final class color {
        public static int card = 0x7f05002b; // 0x7f05002b
        public static int danger = 0x7f050030; // 0x7f050030
        public static int ic_launcher_background = 0x7f050061; // 0x7f050061
        public static int ink = 0x7f050062; // 0x7f050062
        public static int input_stroke = 0x7f050063; // 0x7f050063
        public static int line = 0x7f050064; // 0x7f050064
        public static int muted = 0x7f0502f3; // 0x7f0502f3
        public static int on_primary = 0x7f0502f6; // 0x7f0502f6
        public static int paper = 0x7f0502f7; // 0x7f0502f7
        public static int price = 0x7f0502f8; // 0x7f0502f8
        public static int primary = 0x7f0502f9; // 0x7f0502f9
        public static int primary_dark = 0x7f0502fa; // 0x7f0502fa
        public static int primary_soft = 0x7f0502ff; // 0x7f0502ff
        public static int white_70 = 0x7f050312; // 0x7f050312
        private color() {
        }
    }

    public static final class style {
        public static int Kicker = 0x7f100122; // 0x7f100122
        public static int ThemeOverlay_Padaria_Dialog = 0x7f1002e8; // 0x7f1002e8
        public static int Theme_PadariaComandas = 0x7f100275; // 0x7f100275
        public static int Widget_Padaria_Button = 0x7f100468; // 0x7f100468
        public static int Widget_Padaria_Button_Outlined = 0x7f100469; // 0x7f100469
        public static int Widget_Padaria_Button_Text = 0x7f10046a; // 0x7f10046a
        public static int Widget_Padaria_Input = 0x7f10046b; // 0x7f10046b
        public static int Widget_Padaria_Stepper = 0x7f10046c; // 0x7f10046c
        private style() {
        }
    }

    public static final class drawable {
        public static int bg_avatar = 0x7f070079; // 0x7f070079
        public static int bg_badge = 0x7f07007a; // 0x7f07007a
        public static int bg_chip = 0x7f07007b; // 0x7f07007b
        public static int bg_chip_on = 0x7f07007c; // 0x7f07007c
        public static int bg_dock = 0x7f07007d; // 0x7f07007d
        public static int bg_dot = 0x7f07007e; // 0x7f07007e
        public static int bg_mark = 0x7f07007f; // 0x7f07007f
        public static int bg_stepper = 0x7f070080; // 0x7f070080
        public static int bg_stepper_light = 0x7f070081; // 0x7f070081
        public static int ic_add = 0x7f07008f; // 0x7f07008f
        public static int ic_back = 0x7f070091; // 0x7f070091
        public static int ic_chevron = 0x7f070098; // 0x7f070098
        public static int ic_close = 0x7f07009b; // 0x7f07009b
        public static int ic_launcher_foreground = 0x7f07009d; // 0x7f07009d
        public static int ic_logout = 0x7f07009e; // 0x7f07009e
        private drawable() {
        }
    }

    public static final class id {
        public static int addPanel = 0x7f080047; // 0x7f080047
        public static int avatarText = 0x7f080058; // 0x7f080058
        public static int backButton = 0x7f080059; // 0x7f080059
        public static int cancelButton = 0x7f080068; // 0x7f080068
        public static int categories = 0x7f08006b; // 0x7f08006b
        public static int changeText = 0x7f080074; // 0x7f080074
        public static int emailInput = 0x7f0800b6; // 0x7f0800b6
        public static int emptyGroup = 0x7f0800b8; // 0x7f0800b8
        public static int emptyItems = 0x7f0800b9; // 0x7f0800b9
        public static int emptyProducts = 0x7f0800ba; // 0x7f0800ba
        public static int emptyText = 0x7f0800bb; // 0x7f0800bb
        public static int enterButton = 0x7f0800c0; // 0x7f0800c0
        public static int errorText = 0x7f0800c1; // 0x7f0800c1
        public static int items = 0x7f0800f7; // 0x7f0800f7
        public static int itemsPanel = 0x7f0800f8; // 0x7f0800f8
        public static int keyInput = 0x7f0800fb; // 0x7f0800fb
        public static int labelInput = 0x7f0800fc; // 0x7f0800fc
        public static int labelText = 0x7f0800fd; // 0x7f0800fd
        public static int list = 0x7f080106; // 0x7f080106
        public static int logoutButton = 0x7f080109; // 0x7f080109
        public static int markText = 0x7f08010b; // 0x7f08010b
        public static int metaText = 0x7f080126; // 0x7f080126
        public static int minusButton = 0x7f080129; // 0x7f080129
        public static int nameText = 0x7f080149; // 0x7f080149
        public static int newButton = 0x7f080154; // 0x7f080154
        public static int numberInput = 0x7f08015e; // 0x7f08015e
        public static int numberText = 0x7f08015f; // 0x7f08015f
        public static int passwordInput = 0x7f08017a; // 0x7f08017a
        public static int payButton = 0x7f08017e; // 0x7f08017e
        public static int payError = 0x7f08017f; // 0x7f08017f
        public static int payMethods = 0x7f080180; // 0x7f080180
        public static int payTotal = 0x7f080181; // 0x7f080181
        public static int plusButton = 0x7f080185; // 0x7f080185
        public static int priceText = 0x7f08018a; // 0x7f08018a
        public static int products = 0x7f08018b; // 0x7f08018b
        public static int progress = 0x7f08018c; // 0x7f08018c
        public static int qtyText = 0x7f08018f; // 0x7f08018f
        public static int quantityInput = 0x7f080190; // 0x7f080190
        public static int receivedInput = 0x7f080193; // 0x7f080193
        public static int receivedLayout = 0x7f080194; // 0x7f080194
        public static int refresh = 0x7f080196; // 0x7f080196
        public static int removeButton = 0x7f080197; // 0x7f080197
        public static int searchInput = 0x7f0801ac; // 0x7f0801ac
        public static int serverInput = 0x7f0801ba; // 0x7f0801ba
        public static int tabAdd = 0x7f0801e4; // 0x7f0801e4
        public static int tabItems = 0x7f0801e5; // 0x7f0801e5
        public static int totalText = 0x7f08020b; // 0x7f08020b
        public static int userText = 0x7f08021d; // 0x7f08021d
        public static int weightText = 0x7f080227; // 0x7f080227
        private id() {
        }
    }

    public static final class layout {
        public static int activity_detail = 0x7f0b001c; // 0x7f0b001c
        public static int activity_list = 0x7f0b001d; // 0x7f0b001d
        public static int activity_setup = 0x7f0b001e; // 0x7f0b001e
        public static int dialog_open = 0x7f0b002f; // 0x7f0b002f
        public static int dialog_pay = 0x7f0b0030; // 0x7f0b0030
        public static int dialog_quantity = 0x7f0b0031; // 0x7f0b0031
        public static int item_category = 0x7f0b0034; // 0x7f0b0034
        public static int item_comanda = 0x7f0b0035; // 0x7f0b0035
        public static int item_line = 0x7f0b0036; // 0x7f0b0036
        public static int item_product = 0x7f0b0037; // 0x7f0b0037
        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000; // 0x7f0d0000
        public static int ic_launcher_round = 0x7f0d0001; // 0x7f0d0001
        private mipmap() {
        }
    }

    public static final class string {
        public static int all_categories = 0x7f0f001b; // 0x7f0f001b
        public static int app_name = 0x7f0f001d; // 0x7f0f001d
        public static int back = 0x7f0f001f; // 0x7f0f001f
        public static int back_list = 0x7f0f0020; // 0x7f0f0020
        public static int cancel = 0x7f0f002e; // 0x7f0f002e
        public static int cancel_comanda = 0x7f0f002f; // 0x7f0f002f
        public static int category_label = 0x7f0f0030; // 0x7f0f0030
        public static int change_label = 0x7f0f0031; // 0x7f0f0031
        public static int confirm_cancel = 0x7f0f0036; // 0x7f0f0036
        public static int confirm_remove = 0x7f0f0037; // 0x7f0f0037
        public static int email_hint = 0x7f0f0038; // 0x7f0f0038
        public static int empty_comandas = 0x7f0f0039; // 0x7f0f0039
        public static int empty_comandas_hint = 0x7f0f003a; // 0x7f0f003a
        public static int enter = 0x7f0f003b; // 0x7f0f003b
        public static int finish_sale = 0x7f0f0041; // 0x7f0f0041
        public static int items_count = 0x7f0f0045; // 0x7f0f0045
        public static int key_hint = 0x7f0f0046; // 0x7f0f0046
        public static int label_hint = 0x7f0f0047; // 0x7f0f0047
        public static int launch = 0x7f0f0048; // 0x7f0f0048
        public static int list_kicker = 0x7f0f0049; // 0x7f0f0049
        public static int logout = 0x7f0f004a; // 0x7f0f004a
        public static int new_comanda = 0x7f0f00af; // 0x7f0f00af
        public static int no = 0x7f0f00b0; // 0x7f0f00b0
        public static int no_items = 0x7f0f00b1; // 0x7f0f00b1
        public static int number_hint = 0x7f0f00b2; // 0x7f0f00b2
        public static int open = 0x7f0f00b3; // 0x7f0f00b3
        public static int open_comandas = 0x7f0f00b4; // 0x7f0f00b4
        public static int password_hint = 0x7f0f00b5; // 0x7f0f00b5
        public static int pay_cash_note = 0x7f0f00bb; // 0x7f0f00bb
        public static int pay_confirm = 0x7f0f00bc; // 0x7f0f00bc
        public static int pay_done = 0x7f0f00bd; // 0x7f0f00bd
        public static int pay_done_change = 0x7f0f00be; // 0x7f0f00be
        public static int pay_done_title = 0x7f0f00bf; // 0x7f0f00bf
        public static int pay_methods = 0x7f0f00c0; // 0x7f0f00c0
        public static int pay_need_amount = 0x7f0f00c1; // 0x7f0f00c1
        public static int pay_need_items = 0x7f0f00c2; // 0x7f0f00c2
        public static int pay_need_method = 0x7f0f00c3; // 0x7f0f00c3
        public static int pay_short = 0x7f0f00c4; // 0x7f0f00c4
        public static int pay_title = 0x7f0f00c5; // 0x7f0f00c5
        public static int payment_note = 0x7f0f00c6; // 0x7f0f00c6
        public static int quantity = 0x7f0f00c7; // 0x7f0f00c7
        public static int received_hint = 0x7f0f00c8; // 0x7f0f00c8
        public static int remove = 0x7f0f00c9; // 0x7f0f00c9
        public static int save = 0x7f0f00ca; // 0x7f0f00ca
        public static int search = 0x7f0f00cb; // 0x7f0f00cb
        public static int search_hint = 0x7f0f00cc; // 0x7f0f00cc
        public static int server_hint = 0x7f0f00d1; // 0x7f0f00d1
        public static int setup_help = 0x7f0f00d2; // 0x7f0f00d2
        public static int setup_kicker = 0x7f0f00d3; // 0x7f0f00d3
        public static int setup_title = 0x7f0f00d4; // 0x7f0f00d4
        public static int tab_add = 0x7f0f00d8; // 0x7f0f00d8
        public static int tab_items = 0x7f0f00d9; // 0x7f0f00d9
        public static int yes = 0x7f0f00da; // 0x7f0f00da
        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f120000; // 0x7f120000
        private xml() {
        }
    }
}
