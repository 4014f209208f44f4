package uva.smov.huelgas360;

public final class R {

    public static final class anim {
        public static int fade_in = 2130837532;
        public static int fade_out = 2130837533;

        private anim() {
        }
    }

    public static final class color {
        public static int azul_claro = 2131034141;
        public static int azul_inst = 2131034142;
        public static int azul_real = 2131034143;
        public static int azul_real_Tutorial = 2131034144;
        public static int blanco = 2131034149;
        public static int button_background_color = 2131034156;
        public static int gris = 2131034222;
        public static int gris_claro = 2131034223;
        public static int high_contrast_background = 2131034224;
        public static int high_contrast_text = 2131034225;
        public static int icon_tint_color = 2131034228;
        public static int leyenda_comun = 2131034229;
        public static int leyenda_eso = 2131034230;
        public static int leyenda_infantil = 2131034231;
        public static int leyenda_primaria = 2131034232;
        public static int negro = 2131035058;
        public static int ripple_modo_claro = 2131035071;
        public static int switch_thumb_selector = 2131035082;
        public static int switch_track_selector = 2131035083;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_nombre_ubicacion = 2131165306;
        public static int bg_round_button = 2131165307;
        public static int bg_semicircle_button_left = 2131165308;
        public static int bg_semicircle_button_right = 2131165309;
        public static int ic_arrow_back = 2131165344;
        public static int ic_info = 2131165356;
        public static int ic_launcher_background = 2131165358;
        public static int ic_launcher_foreground = 2131165359;
        public static int ic_map = 2131165363;
        public static int ic_menu = 2131165364;
        public static int ic_menu_book = 2131165365;
        public static int ic_school_logo = 2131165371;
        public static int ic_settings = 2131165373;
        public static int ic_social_facebook = 2131165374;
        public static int ic_social_instagram = 2131165375;
        public static int ic_social_linkedin = 2131165376;
        public static int ic_social_twitter = 2131165377;
        public static int ic_social_website = 2131165378;
        public static int mapa_app = 2131165391;
        public static int scrollbar_thumb = 2131165453;
        public static int scrollbar_track = 2131165454;
        public static int spinner_background = 2131165455;
        public static int tutorial_dot_active = 2131165459;
        public static int tutorial_dot_inactive = 2131165460;

        private drawable() {
        }
    }

    public static final class id {
        public static int aboutFragment = 2131230734;
        public static int action_info = 2131230784;
        public static int action_settingsFragment_to_aboutFragment = 2131230790;
        public static int action_settingsFragment_to_languageFragment = 2131230791;
        public static int app_name_text = 2131230809;
        public static int bottom_navigation = 2131230829;
        public static int btnAbout = 2131230834;
        public static int btnBack = 2131230835;
        public static int btnEnglish = 2131230836;
        public static int btnInfo = 2131230837;
        public static int btnLanguage = 2131230838;
        public static int btnMenuLateral = 2131230839;
        public static int btnNavNext = 2131230840;
        public static int btnNavPrev = 2131230841;
        public static int btnNext = 2131230842;
        public static int btnSkip = 2131230843;
        public static int btnSpanish = 2131230844;
        public static int btnTutorial = 2131230845;
        public static int btn_facebook = 2131230846;
        public static int btn_instagram = 2131230847;
        public static int btn_twitter = 2131230848;
        public static int btn_website = 2131230849;
        public static int checkbox_high_contrast = 2131230864;
        public static int checkbox_read_aloud = 2131230865;
        public static int developed_by_text = 2131230904;
        public static int dialog_title = 2131230906;
        public static int dialog_visit_button = 2131230907;
        public static int dotsContainer = 2131230915;
        public static int drawerHeader = 2131230924;
        public static int drawer_info = 2131230925;
        public static int drawer_layout = 2131230926;
        public static int imageView = 2131230988;
        public static int imgTutorial = 2131230989;
        public static int infoFragment = 2131230994;
        public static int ivArrow = 2131230999;
        public static int languageFragment = 2131231003;
        public static int layoutFernando = 2131231005;
        public static int layoutHector = 2131231006;
        public static int layoutIvan = 2131231007;
        public static int layoutPablo = 2131231008;
        public static int layoutRodrigo = 2131231009;
        public static int legend_container = 2131231013;
        public static int loading_spinner = 2131231020;
        public static int logo_splash = 2131231022;
        public static int mapFragment = 2131231025;
        public static int map_container = 2131231026;
        public static int mapa_prueba = 2131231027;
        public static int nav_graph = 2131231087;
        public static int nav_host_fragment = 2131231088;
        public static int nav_view = 2131231090;
        public static int navigation_arrows_container = 2131231091;
        public static int navigation_info = 2131231101;
        public static int navigation_map = 2131231102;
        public static int navigation_settings = 2131231104;
        public static int panoramaView = 2131231140;
        public static int rvDrawerUbicaciones = 2131231170;
        public static int school_description = 2131231175;
        public static int school_logo = 2131231176;
        public static int school_name = 2131231177;
        public static int settingsFragment = 2131231197;
        public static int slider_text_size = 2131231208;
        public static int switch_dark_mode = 2131231240;
        public static int tutorialPager = 2131231293;
        public static int tvBodyDescription = 2131231294;
        public static int tvCreditFernando = 2131231295;
        public static int tvCreditHector = 2131231296;
        public static int tvCreditIvan = 2131231297;
        public static int tvCreditManuel = 2131231298;
        public static int tvCreditPablo = 2131231299;
        public static int tvCreditRodrigo = 2131231300;
        public static int tvCreditSergio = 2131231301;
        public static int tvDrawerHeader = 2131231302;
        public static int tvMapSubtitle = 2131231303;
        public static int tvMapTitle = 2131231304;
        public static int tvNombreUbicacion = 2131231305;
        public static int tvTitleDescription = 2131231306;
        public static int tvTutorialStepBody = 2131231307;
        public static int tvTutorialStepTitle = 2131231308;
        public static int tvTutorialTitle = 2131231309;
        public static int version_text = 2131231315;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_3d_view = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_splash = 2131427358;
        public static int dialog_point_details = 2131427375;
        public static int fragment_about = 2131427376;
        public static int fragment_image = 2131427377;
        public static int fragment_info = 2131427378;
        public static int fragment_language = 2131427379;
        public static int fragment_map = 2131427380;
        public static int fragment_settings = 2131427381;
        public static int item_drawer_header = 2131427384;
        public static int item_drawer_ubicacion = 2131427385;
        public static int item_tutorial_page = 2131427386;
        public static int tutorial_sheet = 2131427450;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;
        public static int toolbar_menu = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131689472;

        private navigation() {
        }
    }

    public static final class string {
        public static int TutorialBtnFinish = 2131886080;
        public static int TutorialBtnNext = 2131886081;
        public static int TutorialBtnSkip = 2131886082;
        public static int TutorialBtnVale = 2131886083;
        public static int TutorialTitle = 2131886084;
        public static int about_app = 2131886112;
        public static int app_name = 2131886114;
        public static int arrow_icon_desc = 2131886116;
        public static int back_button = 2131886117;
        public static int color_filters = 2131886134;
        public static int credit_colab = 2131886153;
        public static int credit_develop = 2131886154;
        public static int credit_fernando = 2131886155;
        public static int credit_hector = 2131886156;
        public static int credit_ivan = 2131886157;
        public static int credit_manuel = 2131886158;
        public static int credit_pablo = 2131886159;
        public static int credit_rodrigo = 2131886160;
        public static int credit_sergio = 2131886161;
        public static int dark_mode = 2131886162;
        public static int default_web_client_id = 2131886163;
        public static int description_placeholder = 2131886164;
        public static int developed_by = 2131886166;
        public static int dialog_comun = 2131886167;
        public static int dialog_eso = 2131886168;
        public static int dialog_infantil = 2131886169;
        public static int dialog_primaria = 2131886170;
        public static int dialog_title_placeholder = 2131886171;
        public static int drawer_header = 2131886172;
        public static int english = 2131886173;
        public static int gcm_defaultSenderId = 2131886179;
        public static int google_api_key = 2131886180;
        public static int google_app_id = 2131886181;
        public static int google_crash_reporting_api_key = 2131886182;
        public static int google_storage_bucket = 2131886183;
        public static int high_contrast = 2131886185;
        public static int label_superior_mapa = 2131886188;
        public static int language = 2131886189;
        public static int legend_comun = 2131886190;
        public static int legend_eso = 2131886191;
        public static int legend_infantil = 2131886192;
        public static int legend_primaria = 2131886193;
        public static int legend_title = 2131886194;
        public static int location_icon_desc = 2131886195;
        public static int location_name_placeholder = 2131886196;
        public static int locations = 2131886197;
        public static int menu_locations = 2131886237;
        public static int nav_info = 2131886306;
        public static int nav_map = 2131886307;
        public static int nav_settings = 2131886310;
        public static int next_button = 2131886311;
        public static int notifications = 2131886312;
        public static int place_information = 2131886318;
        public static int previous_button = 2131886319;
        public static int project_id = 2131886320;
        public static int read_aloud = 2131886321;
        public static int school_facebook_profile = 2131886322;
        public static int school_info = 2131886323;
        public static int school_instagram_profile = 2131886324;
        public static int school_logo = 2131886325;
        public static int school_name = 2131886326;
        public static int school_twitter_profile = 2131886327;
        public static int school_web = 2131886328;
        public static int spanish = 2131886335;
        public static int splash = 2131886336;
        public static int sublabel_superior_mapa = 2131886338;
        public static int text_size = 2131886339;
        public static int title_placeholder = 2131886340;
        public static int tutorial = 2131886341;
        public static int tutorial0_body = 2131886342;
        public static int tutorial0_title = 2131886343;
        public static int tutorial1_body = 2131886344;
        public static int tutorial1_title = 2131886345;
        public static int tutorial2_body = 2131886346;
        public static int tutorial2_title = 2131886347;
        public static int tutorial3_body = 2131886348;
        public static int tutorial3_title = 2131886349;
        public static int tutorial4_body = 2131886350;
        public static int tutorial4_title = 2131886351;
        public static int tutorial_end_body = 2131886352;
        public static int tutorial_end_title = 2131886353;
        public static int version = 2131886354;
        public static int visit_button = 2131886355;
        public static int visit_label = 2131886356;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int Base_Theme_Huelgas360 = 2131951705;
        public static int BottomNavIndicatorCustom = 2131951908;
        public static int ScalableHeaderText = 2131951969;
        public static int ScalableText = 2131951970;
        public static int SpinnerDropDownItemStyle = 2131952062;
        public static int SpinnerItemStyle = 2131952063;
        public static int Theme_Huelgas360 = 2131952242;
        public static int Theme_Huelgas360_HighContrast = 2131952243;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {
        }
    }

    private R() {
    }
}
