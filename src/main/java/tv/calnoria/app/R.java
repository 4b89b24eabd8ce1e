package tv.calnoria.app;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int calnoria_tv_logo = 2131034113;
        public static int channel_arte = 2131034114;
        public static int channel_bein1 = 2131034115;
        public static int channel_bfmtv = 2131034116;
        public static int channel_canalfoot = 2131034117;
        public static int channel_canalplus = 2131034118;
        public static int channel_canalsport = 2131034119;
        public static int channel_cinemafrpremier = 2131034120;
        public static int channel_cnews = 2131034121;
        public static int channel_eurosport1 = 2131034122;
        public static int channel_france2 = 2131034123;
        public static int channel_france3 = 2131034124;
        public static int channel_france5 = 2131034125;
        public static int channel_gulli = 2131034126;
        public static int channel_lci = 2131034127;
        public static int channel_lequipe = 2131034128;
        public static int channel_m6 = 2131034129;
        public static int channel_nrj12 = 2131034130;
        public static int channel_ocs = 2131034131;
        public static int channel_rmcdecouverte = 2131034132;
        public static int channel_rmcsport1 = 2131034133;
        public static int channel_rmcstory = 2131034134;
        public static int channel_rtl9 = 2131034135;
        public static int channel_tf1 = 2131034136;
        public static int channel_tfx = 2131034137;
        public static int channel_tmc = 2131034138;
        public static int channel_w9 = 2131034139;
        public static int flag_ar = 2131034221;
        public static int flag_at = 2131034222;
        public static int flag_ba = 2131034223;
        public static int flag_be = 2131034224;
        public static int flag_bg = 2131034225;
        public static int flag_br = 2131034226;
        public static int flag_ci = 2131034227;
        public static int flag_cm = 2131034228;
        public static int flag_co = 2131034229;
        public static int flag_de = 2131034230;
        public static int flag_dk = 2131034231;
        public static int flag_dz = 2131034232;
        public static int flag_eg = 2131034233;
        public static int flag_es = 2131034234;
        public static int flag_fr = 2131034235;
        public static int flag_gh = 2131034236;
        public static int flag_gn = 2131034237;
        public static int flag_gr = 2131034238;
        public static int flag_hu = 2131034239;
        public static int flag_ie = 2131034240;
        public static int flag_it = 2131034241;
        public static int flag_ma = 2131034242;
        public static int flag_ml = 2131034243;
        public static int flag_mx = 2131034244;
        public static int flag_ng = 2131034245;
        public static int flag_nl = 2131034246;
        public static int flag_no = 2131034247;
        public static int flag_pl = 2131034248;
        public static int flag_pt = 2131034249;
        public static int flag_ro = 2131034250;
        public static int flag_rs = 2131034251;
        public static int flag_ru = 2131034252;
        public static int flag_se = 2131034253;
        public static int flag_sn = 2131034254;
        public static int flag_tn = 2131034255;
        public static int flag_ua = 2131034256;
        public static int flag_za = 2131034257;
        public static int hero_boxing = 2131034258;
        public static int hero_cricket = 2131034259;
        public static int hero_formula1 = 2131034260;
        public static int hero_motogp = 2131034261;
        public static int hero_rugby = 2131034262;
        public static int hero_tvnews = 2131034263;
        public static int sports_daily_01 = 2131034283;
        public static int sports_daily_02 = 2131034284;
        public static int sports_daily_03 = 2131034285;
        public static int sports_daily_04 = 2131034286;
        public static int sports_daily_05 = 2131034287;
        public static int sports_daily_06 = 2131034288;
        public static int sports_daily_07 = 2131034289;
        public static int sports_daily_modern = 2131034290;
        public static int team_ac_milan = 2131034291;
        public static int team_arsenal = 2131034292;
        public static int team_atletico = 2131034293;
        public static int team_barcelona = 2131034294;
        public static int team_bayern = 2131034295;
        public static int team_benfica = 2131034296;
        public static int team_chelsea = 2131034297;
        public static int team_dortmund = 2131034298;
        public static int team_inter = 2131034299;
        public static int team_juventus = 2131034300;
        public static int team_liverpool = 2131034301;
        public static int team_man_city = 2131034302;
        public static int team_man_united = 2131034303;
        public static int team_marseille = 2131034304;
        public static int team_napoli = 2131034305;
        public static int team_porto = 2131034306;
        public static int team_psg = 2131034307;
        public static int team_real_madrid = 2131034308;
        public static int team_roma = 2131034309;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131427329;
    }

    public static final class style {
        private style() {}

        public static int Theme_CalnoriaTV = 2131492906;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131623936;
    }
}
