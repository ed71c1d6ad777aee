package molo.network;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
        public static final int evdevik_text_size_12=0x7f040004;
        public static final int evdevik_text_size_16=0x7f040003;
        public static final int evdevik_text_size_20=0x7f040002;
        public static final int evdevik_text_size_8=0x7f040005;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int evdevik_acctype_normal=0x7f020001;
        public static final int evdevik_acctype_tourist=0x7f020002;
        public static final int evdevik_set_cl_bg=0x7f020003;
        public static final int evdevik_system_black=0x7f020004;
        public static final int evdevik_system_blu=0x7f020005;
        public static final int evdevik_system_edit=0x7f020006;
        public static final int evdevik_system_edit_yellow=0x7f020007;
        public static final int evdevik_system_wh=0x7f020008;
        public static final int evdevik_system_wp=0x7f020009;
        public static final int evdevik_yoe_bkgnd=0x7f02000a;
    }
    public static final class id {
        public static final int FrameLayout1=0x7f08000b;
        public static final int ImageView01=0x7f080015;
        public static final int ImageView02=0x7f08001a;
        public static final int ImageView03=0x7f08001e;
        public static final int action_settings=0x7f08001f;
        public static final int imageView1=0x7f08000d;
        public static final int listView1=0x7f080000;
        public static final int molobase_tab1=0x7f080004;
        public static final int molobase_tab2=0x7f080005;
        public static final int molobase_tab3=0x7f080006;
        public static final int molobase_tab4=0x7f080007;
        public static final int molobase_tab5=0x7f080008;
        public static final int molobase_tabhost=0x7f080003;
        public static final int molobase_tabindicator_img=0x7f080009;
        public static final int molobase_tabindicator_newcoming_img=0x7f08000a;
        public static final int evdevik_yoe_btn_cancel=0x7f080013;
        public static final int evdevik_yoe_btn_gotit=0x7f08001c;
        public static final int evdevik_yoe_btn_hint_cancel=0x7f080018;
        public static final int evdevik_yoe_btn_hint_ok=0x7f080017;
        public static final int evdevik_yoe_btn_ok=0x7f080011;
        public static final int evdevik_yoe_edit_text_cardno=0x7f08000e;
        public static final int evdevik_yoe_edit_text_pwd=0x7f080010;
        public static final int evdevik_yoe_frame_hint=0x7f080014;
        public static final int evdevik_yoe_frame_input=0x7f08000c;
        public static final int evdevik_yoe_frame_result=0x7f080019;
        public static final int evdevik_yoe_frame_waiting=0x7f08001d;
        public static final int evdevik_yoe_textview_hint=0x7f080016;
        public static final int evdevik_yoe_textview_result=0x7f08001b;
        public static final int space1=0x7f080012;
        public static final int textView1=0x7f080001;
        public static final int textView2=0x7f08000f;
        public static final int user_info=0x7f080002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int molobase_tabhost=0x7f030001;
        public static final int molobase_tabindicator=0x7f030002;
        public static final int evdevik_yoe_billing=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050013;
        public static final int app_name=0x7f050011;
        public static final int hello_world=0x7f050014;
        public static final int evdevik_bind=0x7f05000a;
        public static final int evdevik_choose_account=0x7f050006;
        public static final int evdevik_fast_login=0x7f050007;
        public static final int evdevik_fb=0x7f050010;
        public static final int evdevik_login=0x7f050008;
        public static final int evdevik_login_cancel=0x7f05000c;
        public static final int evdevik_login_confirm=0x7f05000b;
        public static final int evdevik_login_input_account=0x7f05000d;
        public static final int evdevik_login_input_password=0x7f05000e;
        public static final int evdevik_login_input_password_again=0x7f05000f;
        public static final int evdevik_register=0x7f050009;
        public static final int evdevik_yoe_btn_cancel=0x7f050003;
        public static final int evdevik_yoe_btn_confirm=0x7f050002;
        public static final int evdevik_yoe_connection_error=0x7f050005;
        public static final int evdevik_yoe_input_card=0x7f050000;
        public static final int evdevik_yoe_input_error=0x7f050004;
        public static final int evdevik_yoe_input_pwd=0x7f050001;
        public static final int title_activity_main=0x7f050012;
    }
    public static final class style {
        /**
            Base application theme for API 11+. This theme completely replaces
            AppBaseTheme from res/values/styles.xml on API 11+ devices.
    
         API 11 theme customizations can go here.
        */
        public static final int AppBaseTheme=0x7f060000;
        /** Application theme.
         All customizations that are NOT specific to a particular API-level can go here.
     */
        public static final int AppTheme=0x7f060001;
    }
}
