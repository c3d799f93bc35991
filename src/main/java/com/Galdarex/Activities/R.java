package com.Galdarex.Activities;

public final class R {
    public static final class anim {
        public static final int button_hide=0x7f040000;
        public static final int button_show=0x7f040001;
        public static final int item_select=0x7f040002;
        public static final int move_item=0x7f040003;
        public static final int select_list_hide=0x7f040004;
        public static final int select_lists_show=0x7f040005;
    }
    public static final class array {
        public static final int language=0x7f060000;
        public static final int language_value=0x7f060001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int transparent=0x7f070000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int auto_off=0x7f020000;
        public static final int auto_on=0x7f020001;
        public static final int background_dialog=0x7f020002;
        public static final int device_item_background=0x7f020003;
        public static final int device_list_background=0x7f020004;
        public static final int empty_gridview_background=0x7f020005;
        public static final int ic_auto_off=0x7f020006;
        public static final int ic_auto_on=0x7f020007;
        public static final int ic_bg_big=0x7f020008;
        public static final int ic_icon_s=0x7f020009;
        public static final int ic_off=0x7f02000a;
        public static final int ic_off33=0x7f02000b;
        public static final int ic_on=0x7f02000c;
        public static final int ic_on34=0x7f02000d;
        public static final int ic_on_off=0x7f02000e;
        public static final int ic_seek_bg=0x7f02000f;
        public static final int ic_seek_down01=0x7f020010;
        public static final int ic_seek_off=0x7f020011;
        public static final int ic_seek_on=0x7f020012;
        public static final int ic_seek_up01=0x7f020013;
        public static final int ic_setting=0x7f020014;
        public static final int item=0x7f020015;
        public static final int item1=0x7f020016;
        public static final int item10=0x7f020017;
        public static final int item11=0x7f020018;
        public static final int item2=0x7f020019;
        public static final int item3=0x7f02001a;
        public static final int item4=0x7f02001b;
        public static final int item5=0x7f02001c;
        public static final int item6=0x7f02001d;
        public static final int item7=0x7f02001e;
        public static final int item8=0x7f02001f;
        public static final int item9=0x7f020020;
        public static final int off_auto_en=0x7f020021;
        public static final int off_auto_zh=0x7f020022;
        public static final int on_auto_en=0x7f020023;
        public static final int on_auto_zh=0x7f020024;
        public static final int page_indicator_focused=0x7f020025;
        public static final int page_indicator_unfocused=0x7f020026;
        public static final int seek_bar=0x7f020027;
        public static final int select_item=0x7f020028;
        public static final int thumb=0x7f020029;
    }
    public static final class id {
        public static final int SecondaryProgress=0x01010000;
        public static final int action_settings=0x7f0c0022;
        public static final int alter_device_title=0x7f0c0003;
        public static final int bt_change=0x7f0c0017;
        public static final int bt_delete=0x7f0c0016;
        public static final int bt_negative=0x7f0c0018;
        public static final int btn_add=0x7f0c0020;
        public static final int btn_auto=0x7f0c0013;
        public static final int btn_scene=0x7f0c0015;
        public static final int btn_setting=0x7f0c0014;
        public static final int btn_startSearch=0x7f0c000b;
        public static final int connect_waiting=0x7f0c001a;
        public static final int device_icon=0x7f0c0019;
        public static final int device_list=0x7f0c0009;
        public static final int device_text=0x7f0c001b;
        public static final int empty_content=0x7f0c000a;
        public static final int empty_content1=0x7f0c0021;
        public static final int frame_layout=0x7f0c0008;
        public static final int img_company=0x7f0c0000;
        public static final int img_company1=0x7f0c0006;
        public static final int item_switch=0x7f0c000e;
        public static final int scene_list=0x7f0c001f;
        public static final int seekbar_h=0x7f0c0010;
        public static final int seekbar_w=0x7f0c000f;
        public static final int sekbar_warm=0x7f0c0011;
        public static final int sekbar_white=0x7f0c0012;
        public static final int select_items=0x7f0c000d;
        public static final int select_list=0x7f0c000c;
        public static final int swi_unlock=0x7f0c001d;
        public static final int title=0x7f0c0007;
        public static final int txt_content=0x7f0c0002;
        public static final int txt_title=0x7f0c0001;
        public static final int txt_unlock=0x7f0c001c;
        public static final int txt_unlockSum=0x7f0c001e;
        public static final int viewGroup=0x7f0c0005;
        public static final int viewPager=0x7f0c0004;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int activity_alter_device=0x7f030001;
        public static final int activity_help=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_select=0x7f030004;
        public static final int alertdialog=0x7f030005;
        public static final int device_item=0x7f030006;
        public static final int function=0x7f030007;
        public static final int scene=0x7f030008;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int about=0x7f090033;
        public static final int about_1=0x7f09003a;
        public static final int about_2=0x7f09003b;
        public static final int about_3=0x7f09003c;
        public static final int about_4=0x7f09003d;
        public static final int about_5=0x7f09003e;
        public static final int about_6=0x7f09003f;
        public static final int about_title=0x7f090039;
        public static final int action_settings=0x7f090001;
        public static final int active=0x7f09002b;
        public static final int add=0x7f090044;
        public static final int alter_name_content=0x7f090025;
        public static final int alter_name_title=0x7f090024;
        public static final int app_name=0x7f090000;
        public static final int auto=0x7f090042;
        public static final int clean_auto=0x7f090043;
        public static final int connect_timeout=0x7f090008;
        public static final int connecting=0x7f09002c;
        public static final int connectsuccess=0x7f09002e;
        public static final int current_brightness=0x7f090032;
        public static final int current_version=0x7f090038;
        public static final int delete=0x7f090047;
        public static final int delete_device_content=0x7f090027;
        public static final int delete_device_title=0x7f090026;
        public static final int empty_device=0x7f09000a;
        public static final int empty_gridview=0x7f090009;
        public static final int empty_name=0x7f09001d;
        public static final int empty_scene=0x7f09000b;
        public static final int find_notbond_device_content=0x7f090021;
        public static final int find_notbond_device_title=0x7f090020;
        public static final int help=0x7f090034;
        public static final int help_manual=0x7f090035;
        public static final int index_exit_content=0x7f090031;
        public static final int index_exit_title=0x7f090030;
        public static final int message=0x7f090048;
        public static final int negative=0x7f090003;
        public static final int never_show=0x7f090022;
        public static final int oncraete=0x7f090028;
        public static final int positive=0x7f090004;
        public static final int positive1=0x7f090023;
        public static final int power_warm=0x7f090041;
        public static final int power_white=0x7f090040;
        public static final int presentation=0x7f090036;
        public static final int scene=0x7f090045;
        public static final int scene_content=0x7f090046;
        public static final int search=0x7f090029;
        public static final int setting_category1=0x7f09000d;
        public static final int setting_category2=0x7f090012;
        public static final int setting_category3=0x7f090014;
        public static final int setting_content=0x7f09001f;
        public static final int setting_item11=0x7f09000e;
        public static final int setting_item12=0x7f090010;
        public static final int setting_item21=0x7f090013;
        public static final int setting_item31=0x7f090015;
        public static final int setting_item31_1=0x7f090017;
        public static final int setting_item32=0x7f090019;
        public static final int setting_name_content=0x7f090006;
        public static final int setting_name_title=0x7f090005;
        public static final int setting_sum11=0x7f09000f;
        public static final int setting_sum12=0x7f090011;
        public static final int setting_sum31=0x7f090016;
        public static final int setting_sum31_1=0x7f090018;
        public static final int setting_sum32=0x7f09001a;
        public static final int setting_title=0x7f09000c;
        public static final int stop_search=0x7f09002a;
        public static final int task_error=0x7f090007;
        public static final int tasksuccess=0x7f09002d;
        public static final int title=0x7f090002;
        public static final int tolong_name=0x7f09001e;
        public static final int version=0x7f090037;
        public static final int waiting=0x7f09002f;
        public static final int warning=0x7f09001b;
        public static final int warning_message1=0x7f09001c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int FullscreenTheme=0x7f0a0002;
        public static final int Transparent=0x7f0a0003;
        public static final int loading_dialog=0x7f0a0004;
    }
    public static final class xml {
        public static final int preference=0x7f050000;
    }
}
