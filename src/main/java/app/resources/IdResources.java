package app.resources;

/**
 * Every field here is static final with a literal initializer, so each is a compile-time constant
 * that javac copies into any class that reads it. Changing a value has no effect on callers that
 * are already compiled until they are rebuilt. Because they are constant expressions, these fields
 * may also serve as switch case labels. All values in this class are distinct, and a new value
 * equal to an existing one would make any switch that lists both fail to compile.
 */
public final class IdResources {
	/**
	 * Upper-case names without a suffix come first. Within every suffix group (none, then 0
	 * through 5), values rise strictly from A to Z; for example ID_A is 2131362179 and ID_B is
	 * 2131362180. Neighbouring letters are not always consecutive numbers: ID_E is 2131362183 but
	 * ID_F is 2131362185, and ID_L jumps to 2131362195 from ID_K's 2131362192.
	 */
	public static final int ID_A = 2131362179;
	/**
	 * The suffix groups do not form one upper-case run. Each upper-case group starts just above
	 * the Z of the lower-case group with the same suffix: ID_LOWER_Z0 is 2131362294 and ID_A0 is
	 * 2131362295. The upper-case group without a suffix likewise starts at 2131362179, right after
	 * ID_LOWER_Z at 2131362178.
	 */
	public static final int ID_A0 = 2131362295;
	public static final int ID_A1 = 2131362609;
	public static final int ID_A2 = 2131363059;
	public static final int ID_A3 = 2131363363;
	public static final int ID_A4 = 2131363707;
	public static final int ID_A5 = 2131364138;
	public static final int ID_B = 2131362180;
	public static final int ID_B0 = 2131362296;
	public static final int ID_B1 = 2131362615;
	public static final int ID_B2 = 2131363081;
	public static final int ID_B3 = 2131363366;
	public static final int ID_B4 = 2131363724;
	public static final int ID_B5 = 2131364139;
	public static final int ID_C = 2131362181;
	public static final int ID_C0 = 2131362297;
	public static final int ID_C1 = 2131362623;
	public static final int ID_C2 = 2131363114;
	public static final int ID_C3 = 2131363372;
	public static final int ID_C4 = 2131363760;
	public static final int ID_C5 = 2131364140;
	public static final int ID_D = 2131362182;
	public static final int ID_D0 = 2131362298;
	public static final int ID_D1 = 2131362634;
	public static final int ID_D2 = 2131363129;
	public static final int ID_D3 = 2131363378;
	public static final int ID_D4 = 2131363816;
	public static final int ID_D5 = 2131364142;
	public static final int ID_E = 2131362183;
	public static final int ID_E0 = 2131362304;
	public static final int ID_E1 = 2131362637;
	public static final int ID_E2 = 2131363138;
	public static final int ID_E3 = 2131363380;
	public static final int ID_E4 = 2131363842;
	public static final int ID_E5 = 2131364143;
	public static final int ID_F = 2131362185;
	public static final int ID_F0 = 2131362314;
	public static final int ID_F1 = 2131362641;
	public static final int ID_F2 = 2131363139;
	public static final int ID_F3 = 2131363412;
	public static final int ID_F4 = 2131363849;
	public static final int ID_F5 = 2131364144;
	public static final int ID_G = 2131362186;
	public static final int ID_G0 = 2131362319;
	public static final int ID_G1 = 2131362642;
	public static final int ID_G2 = 2131363140;
	public static final int ID_G3 = 2131363414;
	public static final int ID_G4 = 2131363850;
	public static final int ID_G5 = 2131364148;
	public static final int ID_H = 2131362189;
	public static final int ID_H0 = 2131362326;
	public static final int ID_H1 = 2131362646;
	public static final int ID_H2 = 2131363149;
	public static final int ID_H3 = 2131363415;
	public static final int ID_H4 = 2131363851;
	public static final int ID_H5 = 2131364150;
	public static final int ID_I = 2131362190;
	public static final int ID_I0 = 2131362334;
	public static final int ID_I1 = 2131362647;
	public static final int ID_I2 = 2131363157;
	public static final int ID_I3 = 2131363416;
	public static final int ID_I4 = 2131363856;
	public static final int ID_I5 = 2131364151;
	public static final int ID_J = 2131362191;
	public static final int ID_J0 = 2131362340;
	public static final int ID_J1 = 2131362689;
	public static final int ID_J2 = 2131363228;
	public static final int ID_J3 = 2131363421;
	public static final int ID_J4 = 2131363879;
	public static final int ID_J5 = 2131364153;
	public static final int ID_K = 2131362192;
	public static final int ID_K0 = 2131362351;
	public static final int ID_K1 = 2131362692;
	public static final int ID_K2 = 2131363263;
	public static final int ID_K3 = 2131363441;
	public static final int ID_K4 = 2131363887;
	public static final int ID_K5 = 2131364154;
	public static final int ID_L = 2131362195;
	public static final int ID_L0 = 2131362352;
	public static final int ID_L1 = 2131362706;
	public static final int ID_L2 = 2131363264;
	public static final int ID_L3 = 2131363447;
	public static final int ID_L4 = 2131363889;
	public static final int ID_L5 = 2131364155;
	public static final int ID_M = 2131362196;
	public static final int ID_M0 = 2131362354;
	public static final int ID_M1 = 2131362707;
	public static final int ID_M2 = 2131363267;
	public static final int ID_M3 = 2131363448;
	public static final int ID_M4 = 2131363986;
	public static final int ID_M5 = 2131364165;
	public static final int ID_N = 2131362198;
	public static final int ID_N0 = 2131362355;
	public static final int ID_N1 = 2131362749;
	public static final int ID_N2 = 2131363270;
	public static final int ID_N3 = 2131363449;
	public static final int ID_N4 = 2131363989;
	public static final int ID_N5 = 2131364178;
	public static final int ID_O = 2131362200;
	public static final int ID_O0 = 2131362382;
	public static final int ID_O1 = 2131362786;
	public static final int ID_O2 = 2131363274;
	public static final int ID_O3 = 2131363455;
	public static final int ID_O4 = 2131363990;
	public static final int ID_O5 = 2131364206;
	public static final int ID_P = 2131362201;
	public static final int ID_P0 = 2131362387;
	public static final int ID_P1 = 2131362787;
	public static final int ID_P2 = 2131363275;
	public static final int ID_P3 = 2131363456;
	public static final int ID_P4 = 2131363992;
	public static final int ID_P5 = 2131364223;
	public static final int ID_Q = 2131362203;
	public static final int ID_Q0 = 2131362391;
	public static final int ID_Q1 = 2131362788;
	public static final int ID_Q2 = 2131363277;
	public static final int ID_Q3 = 2131363474;
	public static final int ID_Q4 = 2131363998;
	public static final int ID_Q5 = 2131364225;
	public static final int ID_R = 2131362204;
	public static final int ID_R0 = 2131362396;
	public static final int ID_R1 = 2131362798;
	public static final int ID_R2 = 2131363279;
	public static final int ID_R3 = 2131363500;
	public static final int ID_R4 = 2131363999;
	public static final int ID_R5 = 2131364230;
	public static final int ID_S = 2131362205;
	public static final int ID_S0 = 2131362398;
	public static final int ID_S1 = 2131362836;
	public static final int ID_S2 = 2131363283;
	public static final int ID_S3 = 2131363507;
	public static final int ID_S4 = 2131364000;
	public static final int ID_S5 = 2131364235;
	public static final int ID_T = 2131362206;
	public static final int ID_T0 = 2131362400;
	public static final int ID_T1 = 2131362837;
	public static final int ID_T2 = 2131363287;
	public static final int ID_T3 = 2131363509;
	public static final int ID_T4 = 2131364001;
	public static final int ID_T5 = 2131364237;
	public static final int ID_U = 2131362207;
	public static final int ID_U0 = 2131362402;
	public static final int ID_U1 = 2131362843;
	public static final int ID_U2 = 2131363290;
	public static final int ID_U3 = 2131363526;
	public static final int ID_U4 = 2131364002;
	public static final int ID_U5 = 2131364294;
	public static final int ID_V = 2131362208;
	public static final int ID_V0 = 2131362441;
	public static final int ID_V1 = 2131362861;
	public static final int ID_V2 = 2131363297;
	public static final int ID_V3 = 2131363529;
	public static final int ID_V4 = 2131364009;
	public static final int ID_V5 = 2131364295;
	public static final int ID_W = 2131362209;
	public static final int ID_W0 = 2131362442;
	public static final int ID_W1 = 2131362862;
	public static final int ID_W2 = 2131363298;
	public static final int ID_W3 = 2131363533;
	public static final int ID_W4 = 2131364042;
	public static final int ID_W5 = 2131364298;
	public static final int ID_X = 2131362212;
	public static final int ID_X0 = 2131362465;
	public static final int ID_X1 = 2131362863;
	public static final int ID_X2 = 2131363299;
	public static final int ID_X3 = 2131363534;
	public static final int ID_X4 = 2131364044;
	public static final int ID_X5 = 2131364355;
	public static final int ID_Y = 2131362213;
	public static final int ID_Y0 = 2131362467;
	public static final int ID_Y1 = 2131362865;
	public static final int ID_Y2 = 2131363300;
	public static final int ID_Y3 = 2131363535;
	public static final int ID_Y4 = 2131364047;
	public static final int ID_Y5 = 2131364360;
	/**
	 * ID_Z at 2131362214 is immediately followed in value by ID_LOWER_A0 at 2131362215. A new
	 * upper-case constant without a suffix that keeps the ascending order would therefore have to
	 * go below this value, not above it.
	 */
	public static final int ID_Z = 2131362214;
	public static final int ID_Z0 = 2131362484;
	public static final int ID_Z1 = 2131362866;
	public static final int ID_Z2 = 2131363301;
	public static final int ID_Z3 = 2131363536;
	public static final int ID_Z4 = 2131364048;
	public static final int ID_Z5 = 2131364373;

	/**
	 * Lower-case names follow the same A-to-Z rise within each suffix group. Each lower-case group
	 * lies entirely below the upper-case group with the same suffix and above the upper-case group
	 * of the previous suffix. The overall ascending order is: lower plain, upper plain, lower 0,
	 * upper 0, and so on through upper 5. As a result, ID_LOWER_A at 2131361914 is the smallest
	 * value in the class and ID_Z5 at 2131364373 the largest.
	 */
	public static final int ID_LOWER_A = 2131361914;
	/**
	 * The lower-case group with suffix 0 starts one above ID_Z (2131362214 to 2131362215). Its
	 * last member, ID_LOWER_Z0 at 2131362294, sits one below ID_A0. This fixed bracketing by the
	 * neighbouring upper-case groups repeats for suffixes 1 to 5, for example ID_Z1 2131362866 and
	 * ID_LOWER_A2 2131362892.
	 */
	public static final int ID_LOWER_A0 = 2131362215;
	public static final int ID_LOWER_A1 = 2131362487;
	public static final int ID_LOWER_A2 = 2131362892;
	public static final int ID_LOWER_A3 = 2131363303;
	public static final int ID_LOWER_A4 = 2131363537;
	/**
	 * The gaps between lower-case suffix groups vary a lot. ID_LOWER_A4 is 2131363537, only one
	 * above ID_Z3 at 2131363536, while ID_LOWER_A2 at 2131362892 is 26 above ID_Z1.
	 */
	public static final int ID_LOWER_A5 = 2131364049;
	public static final int ID_LOWER_B = 2131361916;
	public static final int ID_LOWER_B0 = 2131362216;
	public static final int ID_LOWER_B1 = 2131362496;
	public static final int ID_LOWER_B2 = 2131362893;
	public static final int ID_LOWER_B3 = 2131363304;
	public static final int ID_LOWER_B4 = 2131363538;
	public static final int ID_LOWER_B5 = 2131364051;
	public static final int ID_LOWER_C = 2131361930;
	public static final int ID_LOWER_C0 = 2131362217;
	public static final int ID_LOWER_C1 = 2131362498;
	public static final int ID_LOWER_C2 = 2131362904;
	public static final int ID_LOWER_C3 = 2131363309;
	public static final int ID_LOWER_C4 = 2131363540;
	public static final int ID_LOWER_C5 = 2131364067;
	public static final int ID_LOWER_D = 2131361973;
	public static final int ID_LOWER_D0 = 2131362218;
	public static final int ID_LOWER_D1 = 2131362499;
	public static final int ID_LOWER_D2 = 2131362918;
	public static final int ID_LOWER_D3 = 2131363310;
	public static final int ID_LOWER_D4 = 2131363549;
	public static final int ID_LOWER_D5 = 2131364086;
	public static final int ID_LOWER_E = 2131361993;
	public static final int ID_LOWER_E0 = 2131362219;
	public static final int ID_LOWER_E1 = 2131362500;
	public static final int ID_LOWER_E2 = 2131362919;
	public static final int ID_LOWER_E3 = 2131363312;
	public static final int ID_LOWER_E4 = 2131363578;
	public static final int ID_LOWER_E5 = 2131364089;
	public static final int ID_LOWER_F = 2131361994;
	public static final int ID_LOWER_F0 = 2131362220;
	public static final int ID_LOWER_F1 = 2131362501;
	public static final int ID_LOWER_F2 = 2131362920;
	public static final int ID_LOWER_F3 = 2131363313;
	public static final int ID_LOWER_F4 = 2131363579;
	public static final int ID_LOWER_F5 = 2131364090;
	public static final int ID_LOWER_G = 2131361995;
	public static final int ID_LOWER_G0 = 2131362221;
	public static final int ID_LOWER_G1 = 2131362502;
	public static final int ID_LOWER_G2 = 2131362941;
	public static final int ID_LOWER_G3 = 2131363316;
	public static final int ID_LOWER_G4 = 2131363580;
	public static final int ID_LOWER_G5 = 2131364113;
	public static final int ID_LOWER_H = 2131361997;
	public static final int ID_LOWER_H0 = 2131362222;
	public static final int ID_LOWER_H1 = 2131362503;
	public static final int ID_LOWER_H2 = 2131362942;
	public static final int ID_LOWER_H3 = 2131363317;
	public static final int ID_LOWER_H4 = 2131363588;
	public static final int ID_LOWER_H5 = 2131364115;
	public static final int ID_LOWER_I = 2131362000;
	public static final int ID_LOWER_I0 = 2131362223;
	public static final int ID_LOWER_I1 = 2131362504;
	public static final int ID_LOWER_I2 = 2131362944;
	public static final int ID_LOWER_I3 = 2131363321;
	public static final int ID_LOWER_I4 = 2131363599;
	public static final int ID_LOWER_I5 = 2131364116;
	public static final int ID_LOWER_J = 2131362060;
	public static final int ID_LOWER_J0 = 2131362224;
	public static final int ID_LOWER_J1 = 2131362506;
	public static final int ID_LOWER_J2 = 2131362966;
	public static final int ID_LOWER_J3 = 2131363322;
	public static final int ID_LOWER_J4 = 2131363611;
	public static final int ID_LOWER_J5 = 2131364117;
	public static final int ID_LOWER_K = 2131362065;
	public static final int ID_LOWER_K0 = 2131362225;
	public static final int ID_LOWER_K1 = 2131362507;
	public static final int ID_LOWER_K2 = 2131362968;
	public static final int ID_LOWER_K3 = 2131363328;
	public static final int ID_LOWER_K4 = 2131363622;
	public static final int ID_LOWER_K5 = 2131364118;
	public static final int ID_LOWER_L = 2131362066;
	public static final int ID_LOWER_L0 = 2131362228;
	public static final int ID_LOWER_L1 = 2131362523;
	public static final int ID_LOWER_L2 = 2131362972;
	public static final int ID_LOWER_L3 = 2131363329;
	public static final int ID_LOWER_L4 = 2131363623;
	public static final int ID_LOWER_L5 = 2131364119;
	public static final int ID_LOWER_M = 2131362080;
	public static final int ID_LOWER_M0 = 2131362231;
	public static final int ID_LOWER_M1 = 2131362527;
	public static final int ID_LOWER_M2 = 2131362973;
	public static final int ID_LOWER_M3 = 2131363330;
	public static final int ID_LOWER_M4 = 2131363624;
	public static final int ID_LOWER_M5 = 2131364120;
	public static final int ID_LOWER_N = 2131362084;
	public static final int ID_LOWER_N0 = 2131362232;
	public static final int ID_LOWER_N1 = 2131362537;
	public static final int ID_LOWER_N2 = 2131362986;
	public static final int ID_LOWER_N3 = 2131363331;
	public static final int ID_LOWER_N4 = 2131363626;
	public static final int ID_LOWER_N5 = 2131364121;
	public static final int ID_LOWER_O = 2131362087;
	public static final int ID_LOWER_O0 = 2131362236;
	public static final int ID_LOWER_O1 = 2131362538;
	public static final int ID_LOWER_O2 = 2131362987;
	public static final int ID_LOWER_O3 = 2131363333;
	public static final int ID_LOWER_O4 = 2131363627;
	public static final int ID_LOWER_O5 = 2131364123;
	public static final int ID_LOWER_P = 2131362088;
	public static final int ID_LOWER_P0 = 2131362237;
	public static final int ID_LOWER_P1 = 2131362557;
	public static final int ID_LOWER_P2 = 2131362990;
	public static final int ID_LOWER_P3 = 2131363337;
	public static final int ID_LOWER_P4 = 2131363628;
	public static final int ID_LOWER_P5 = 2131364124;
	public static final int ID_LOWER_Q = 2131362107;
	public static final int ID_LOWER_Q0 = 2131362238;
	public static final int ID_LOWER_Q1 = 2131362559;
	public static final int ID_LOWER_Q2 = 2131362992;
	public static final int ID_LOWER_Q3 = 2131363338;
	public static final int ID_LOWER_Q4 = 2131363633;
	public static final int ID_LOWER_Q5 = 2131364125;
	public static final int ID_LOWER_R = 2131362108;
	public static final int ID_LOWER_R0 = 2131362241;
	public static final int ID_LOWER_R1 = 2131362573;
	public static final int ID_LOWER_R2 = 2131362993;
	public static final int ID_LOWER_R3 = 2131363339;
	public static final int ID_LOWER_R4 = 2131363634;
	public static final int ID_LOWER_R5 = 2131364126;
	public static final int ID_LOWER_S = 2131362121;
	public static final int ID_LOWER_S0 = 2131362242;
	public static final int ID_LOWER_S1 = 2131362575;
	public static final int ID_LOWER_S2 = 2131363005;
	public static final int ID_LOWER_S3 = 2131363340;
	public static final int ID_LOWER_S4 = 2131363677;
	public static final int ID_LOWER_S5 = 2131364127;
	public static final int ID_LOWER_T = 2131362122;
	public static final int ID_LOWER_T0 = 2131362243;
	public static final int ID_LOWER_T1 = 2131362599;
	public static final int ID_LOWER_T2 = 2131363022;
	public static final int ID_LOWER_T3 = 2131363341;
	public static final int ID_LOWER_T4 = 2131363682;
	public static final int ID_LOWER_T5 = 2131364129;
	public static final int ID_LOWER_U = 2131362123;
	public static final int ID_LOWER_U0 = 2131362244;
	public static final int ID_LOWER_U1 = 2131362600;
	public static final int ID_LOWER_U2 = 2131363029;
	public static final int ID_LOWER_U3 = 2131363342;
	public static final int ID_LOWER_U4 = 2131363691;
	public static final int ID_LOWER_U5 = 2131364130;
	public static final int ID_LOWER_V = 2131362124;
	public static final int ID_LOWER_V0 = 2131362248;
	public static final int ID_LOWER_V1 = 2131362601;
	public static final int ID_LOWER_V2 = 2131363035;
	public static final int ID_LOWER_V3 = 2131363343;
	public static final int ID_LOWER_V4 = 2131363692;
	public static final int ID_LOWER_V5 = 2131364131;
	public static final int ID_LOWER_W = 2131362138;
	public static final int ID_LOWER_W0 = 2131362291;
	public static final int ID_LOWER_W1 = 2131362605;
	public static final int ID_LOWER_W2 = 2131363036;
	public static final int ID_LOWER_W3 = 2131363344;
	public static final int ID_LOWER_W4 = 2131363700;
	public static final int ID_LOWER_W5 = 2131364132;
	public static final int ID_LOWER_X = 2131362139;
	public static final int ID_LOWER_X0 = 2131362292;
	public static final int ID_LOWER_X1 = 2131362606;
	public static final int ID_LOWER_X2 = 2131363037;
	public static final int ID_LOWER_X3 = 2131363345;
	public static final int ID_LOWER_X4 = 2131363701;
	public static final int ID_LOWER_X5 = 2131364133;
	public static final int ID_LOWER_Y = 2131362140;
	public static final int ID_LOWER_Y0 = 2131362293;
	public static final int ID_LOWER_Y1 = 2131362607;
	public static final int ID_LOWER_Y2 = 2131363047;
	public static final int ID_LOWER_Y3 = 2131363347;
	public static final int ID_LOWER_Y4 = 2131363704;
	public static final int ID_LOWER_Y5 = 2131364135;
	public static final int ID_LOWER_Z = 2131362178;
	public static final int ID_LOWER_Z0 = 2131362294;
	public static final int ID_LOWER_Z1 = 2131362608;
	public static final int ID_LOWER_Z2 = 2131363056;
	public static final int ID_LOWER_Z3 = 2131363360;
	public static final int ID_LOWER_Z4 = 2131363705;
	public static final int ID_LOWER_Z5 = 2131364137;
}
