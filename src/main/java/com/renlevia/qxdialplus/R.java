package com.renlevia.qxdialplus;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_add=0x7f020000;
        public static final int btn_add_normal=0x7f020001;
        public static final int btn_add_pressed=0x7f020002;
        public static final int btn_balance=0x7f020003;
        public static final int btn_balance_normal=0x7f020004;
        public static final int btn_balance_pressed=0x7f020005;
        public static final int btn_contacts=0x7f020006;
        public static final int btn_contacts_normal=0x7f020007;
        public static final int btn_contacts_pressed=0x7f020008;
        public static final int btn_dial=0x7f020009;
        public static final int btn_dial_normal=0x7f02000a;
        public static final int btn_dial_pressed=0x7f02000b;
        public static final int btn_guide=0x7f02000c;
        public static final int btn_guide_normal=0x7f02000d;
        public static final int btn_guide_pressed=0x7f02000e;
        public static final int btn_topup=0x7f02000f;
        public static final int btn_topup_normal=0x7f020010;
        public static final int btn_topup_pressed=0x7f020011;
        public static final int icon=0x7f020012;
        public static final int qxdialp=0x7f020013;
    }
    public static final class layout {
        public static final int customdialog=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
    public static final class id {
        public static final int btn_add=0x7f05000a;
        public static final int btn_browse=0x7f050009;
        public static final int btn_chkbal=0x7f05000c;
        public static final int btn_dial=0x7f050008;
        public static final int btn_guide=0x7f05000d;
        public static final int btn_topup=0x7f05000b;
        public static final int cancel=0x7f050006;
        public static final int curnum=0x7f050001;
        public static final int etxt_phonenumber=0x7f050007;
        public static final int input=0x7f050003;
        public static final int linearLayout1=0x7f050000;
        public static final int linearLayout2=0x7f050002;
        public static final int linearLayout3=0x7f050004;
        public static final int number_dummy=0x7f05000e;
        public static final int ok=0x7f050005;
        public static final int topup_dummy=0x7f05000f;
    }
}
