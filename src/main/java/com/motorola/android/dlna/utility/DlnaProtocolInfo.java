/*
 * Builds and parses DLNA protocolInfo strings of the form "transport:host:mime:additional".
 * buildProtocolInfo writes an outgoing string from a MIME type and a profile number. It looks the
 * number up in DlnaProfileStrings to produce a DLNA.ORG_PN parameter. parseProtocolInfo walks an
 * incoming string colon by colon with a small state machine. It then reads the DLNA.ORG_*
 * parameters through the parseOrg* helpers, which share getParamValue, tests the ORG_FLAGS bits
 * with getOrgFlagValue, and returns everything packed into a DlnaAvcpProtocolInfo. Every method is
 * static and keeps no state between calls apart from the public STR_* strings.
 */
package com.motorola.android.dlna.utility;

import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpProtocolInfo;

/**
 * A final holder of static helpers; it has no instance fields, so callers only use its static
 * methods.
 */
public final class DlnaProtocolInfo {

    /**
     * First state of the parseProtocolInfo loop; each pass through the switch adds one to the
     * state, so the used states run 0, 1, 2, 3 and end at 4.
     */
    private static final int PA_TRANSPORTMETHOD = 0;
    private static final int PA_OPERATIONS = 1;
    private static final int PA_PS = 2;
    private static final int PA_CONVERSION = 3;
    private static final int PA_FLAGS = 4;
    private static final int PA_MAXSP = 5;
    private static final int PA_OTHER = 6;
    /**
     * PA_HOST and PA_MIMETYPE are the second and third states of parseProtocolInfo; they,
     * PA_TRANSPORTMETHOD, PA_4TH_FIELD and PA_PROTOCOL_DONE must keep the consecutive values 0 to
     * 4 because the loop advances with iState++.
     */
    private static final int PA_HOST = 1;
    private static final int PA_MIMETYPE = 2;
    private static final int PA_PROFILE = 0;

    /**
     * State for everything after the third colon, where the DLNA.ORG_* parameters are read.
     */
    private static final int PA_4TH_FIELD = 3;
    private static final int PA_4TH_DONE = 7;
    /**
     * The loop in parseProtocolInfo stops once iState reaches this value, right after the
     * fourth-field state runs.
     */
    private static final int PA_PROTOCOL_DONE = 4;

    private static final int StringEnd = -1;

    /**
     * These strings serve both as the prefixes getTransportMethod matches and as the text
     * buildProtocolInfo writes; because they are public and not final, changing one changes both
     * directions at once.
     */
    public static String STR_HTTP = "http-get";
    public static String STR_RTP = "rtsp-rtp-udp";
    public static String STR_ASTERIK = "*";
    /**
     * Returned by getTransportMethod when the input starts with none of the three known prefixes.
     */
    public static String STR_UNKNOWN = "UNKNOWN";

    /**
     * 0x80000000 is a negative int literal, so widening it to long sign-extends it to
     * 0xFFFFFFFF80000000; parsed flag values never exceed eight hex digits, so the AND in
     * getOrgFlagValue still sees only bit 31.
     */
    private static final long DLNA_SENDER_PACED_FLAG = (long) 0x80000000;
    private static final long DLNA_LIM_OPER_TIME_SEEK_FLAG = (long) 0x40000000;
    private static final long DLNA_LIM_OPER_BYTE_SEEK_FLAG = (long) 0x20000000;
    private static final long DLNA_PLAY_CONTAINER_FLAG = (long) 0x10000000;
    private static final long DLNA_S0_INCREASING_FLAG = (long) 0x8000000;
    private static final long DLNA_SN_INCREASING_FLAG = (long) 0x4000000;
    private static final long DLNA_RTSP_PAUSE_FLAG = (long) 0x2000000;
    private static final long DLNA_STREAMING_MODE_FLAG = (long) 0x1000000;
    private static final long DLNA_INTERACTIVE_MODE_FLAG = (long) 0x800000;
    private static final long DLNA_BACKGROUND_MODE_FLAG = (long) 0x400000;
    private static final long DLNA_HTTP_STALLING_FLAG = (long) 0x200000;
    private static final long DLNA_V1_5_FLAG = (long) 0x100000;

    /**
     * Indexed directly by profile number, so an entry's position is its number. Some numbers share
     * a name, for example 15 and 16 both give "AMR_3GPP" and 25 and 26 both give "AAC_ISO_320".
     * The entries at 0, 1, 13, 45 and the last index (273) are blank.
     */
    private static final String[] DlnaProfileStrings = new String[] {
            "","",
            "JPEG_SM",                   // (Dlna_DMSProfile == 2)
            "JPEG_MED",                  // (Dlna_DMSProfile == 3)
            "JPEG_LRG",                  // (Dlna_DMSProfile == 4)
            "JPEG_TN",                   // (Dlna_DMSProfile == 5)
            "JPEG_SM_ICO",               // (Dlna_DMSProfile == 6)
            "JPEG_LRG_ICO",              // (Dlna_DMSProfile == 7)
            "PNG_TN",                    // (Dlna_DMSProfile == 8)
            "PNG_SM_ICO",                // (Dlna_DMSProfile == 9)
            "PNG_LRG_ICO",               // (Dlna_DMSProfile == 10)
            "PNG_LRG",                   // (Dlna_DMSProfile == 11)
            "GIF_LRG",                   // (Dlna_DMSProfile == 12)
            "",
            "AC3",                       // (Dlna_DMSProfile == 14)
            "AMR_3GPP",                  // (Dlna_DMSProfile == 15)
            "AMR_3GPP",                  // (Dlna_DMSProfile == 16)
            "AMR_WBPLUS",                // (Dlna_DMSProfile == 17)
            "ATRAC3PLUG",                // (Dlna_DMSProfile == 18)
            "LPCM",                      // (Dlna_DMSProfile == 19)
            "MP3",                       // (Dlna_DMSProfile == 20)
            "MP3X",                      // (Dlna_DMSProfile == 21)
            "AAC_ADTS",                  // (Dlna_DMSProfile == 22)
            "AAC_ADTS_320",              // (Dlna_DMSProfile == 23)
            "AAC_ISO",                   // (Dlna_DMSProfile == 24)
            "AAC_ISO_320",               // (Dlna_DMSProfile == 25)
            "AAC_ISO_320",               // (Dlna_DMSProfile == 26)
            "AAC_LTP_ISO",               // (Dlna_DMSProfile == 27)
            "AAC_LTP_MULT5_ISO",         // (Dlna_DMSProfile == 28)
            "AAC_LTP_MULT7_ISO",         // (Dlna_DMSProfile == 29)
            "AAC_MULT5_ADTS",            // (Dlna_DMSProfile == 30)
            "AAC_MULT5_ISO",             // (Dlna_DMSProfile == 31)
            "HEAAC_L2_ADTS",             // (Dlna_DMSProfile == 32)
            "HEAAC_L2_ISO",              // (Dlna_DMSProfile == 33)
            "HEAAC_L3_ADTS",             // (Dlna_DMSProfile == 34)
            "HEAAC_L3_ISO",              // (Dlna_DMSProfile == 35)
            "HEAAC_MULT5_ADTS",          // (Dlna_DMSProfile == 36)
            "HEAAC_MULT5_ISO",           // (Dlna_DMSProfile == 37)
            "HEAAC_L2_ADTS_320",         // (Dlna_DMSProfile == 38)
            "HEAAC_L2_ISO_320",          // (Dlna_DMSProfile == 39)
            "BSAC_ISO",                  // (Dlna_DMSProfile == 40)
            "BSAC_MULT5_ISO",            // (Dlna_DMSProfile == 41)
            "WMABASE",                   // (Dlna_DMSProfile == 42)
            "WMAFULL",                   // (Dlna_DMSProfile == 43)
            "WMAPRO",                    // (Dlna_DMSProfile == 44)
            "",
            "MPEG1",                     // (Dlna_DMSProfile == 46)
            "MPEG_PS_NTSC",              // (Dlna_DMSProfile == 47)
            "MPEG_PS_NTSC_XAC3",         // (Dlna_DMSProfile == 48)
            "MPEG_PS_PAL",               // (Dlna_DMSProfile == 49)
            "MPEG_PS_PAL_XAC3",          // (Dlna_DMSProfile == 50)
            "MPEG_TS_SD_NA",             // (Dlna_DMSProfile == 51)
            "MPEG_TS_SD_NA_T",           // (Dlna_DMSProfile == 52)
            "MPEG_TS_SD_NA_ISO",         // (Dlna_DMSProfile == 53)
            "MPEG_TS_HD_NA",             // (Dlna_DMSProfile == 54)
            "MPEG_TS_HD_NA_T",           // (Dlna_DMSProfile == 55)
            "MPEG_TS_HD_NA_ISO",         // (Dlna_DMSProfile == 56)
            "MPEG_TS_SD_EU",             // (Dlna_DMSProfile == 57)
            "MPEG_TS_SD_EU_T",           // (Dlna_DMSProfile == 58)
            "MPEG_TS_SD_EU_ISO",         // (Dlna_DMSProfile == 59)
            "MPEG_TS_SD_KO",             // (Dlna_DMSProfile == 60)
            "MPEG_TS_SD_KO_T",           // (Dlna_DMSProfile == 61)
            "MPEG_TS_SD_KO_ISO",         // (Dlna_DMSProfile == 62)
            "MPEG_TS_HD_KO",             // (Dlna_DMSProfile == 63)
            "MPEG_TS_HD_KO_T",           // (Dlna_DMSProfile == 64)
            "MPEG_TS_HD_KO_ISO",         // (Dlna_DMSProfile == 65)
            "MPEG_TS_HD_KO_XAC3",        // (Dlna_DMSProfile == 66)
            "MPEG_TS_HD_KO_XAC3_T",      // (Dlna_DMSProfile == 67)
            "MPEG_TS_HD_KO_XAC3_ISO",    // (Dlna_DMSProfile == 68)
            "MPEG_TS_HD_NA_XAC3",        // (Dlna_DMSProfile == 69)
            "MPEG_TS_HD_NA_XAC3_T",      // (Dlna_DMSProfile == 70)
            "MPEG_TS_HD_NA_XAC3_ISO",    // (Dlna_DMSProfile == 71)
            "MPEG_TS_SD_KO_XAC3",        // (Dlna_DMSProfile == 72)
            "MPEG_TS_SD_KO_XAC3_T",      // (Dlna_DMSProfile == 73)
            "MPEG_TS_SD_KO_XAC3_ISO",    // (Dlna_DMSProfile == 74)
            "MPEG_TS_SD_NA_XAC3",        // (Dlna_DMSProfile == 75)
            "MPEG_TS_SD_NA_XAC3_T",      // (Dlna_DMSProfile == 76)
            "MPEG_TS_SD_NA_XAC3_ISO",    // (Dlna_DMSProfile == 77)
            "MPEG_TS_MP_LL_AAC",         // (Dlna_DMSProfile == 78)
            "MPEG_TS_MP_LL_AAC_T",       // (Dlna_DMSProfile == 79)
            "MPEG_TS_MP_LL_AAC_ISO",     // (Dlna_DMSProfile == 80)
            "MPEG_ES_PAL",               // (Dlna_DMSProfile == 81)
            "MPEG_ES_NTSC",              // (Dlna_DMSProfile == 82)
            "MPEG_ES_PAL_XAC3",          // (Dlna_DMSProfile == 83)
            "MPEG_ES_NTSC_XAC3",         // (Dlna_DMSProfile == 84)
            "MPEG4_P2_MP4_SP_AAC",       // (Dlna_DMSProfile == 85)
            "MPEG4_P2_MP4_SP_AAC",       // (Dlna_DMSProfile == 86)
            "MPEG4_P2_MP4_SP_HEAAC",     // (Dlna_DMSProfile == 87)
            "MPEG4_P2_MP4_SP_ATRAC3PLUS",// (Dlna_DMSProfile == 88)
            "MPEG4_P2_MP4_SP_AAC_LTP",   // (Dlna_DMSProfile == 89)
            "MPEG4_P2_MP4_SP_L2_AAC",    // (Dlna_DMSProfile == 90)
            "MPEG4_P2_MP4_SP_L2_AMR",    // (Dlna_DMSProfile == 91)
            "MPEG4_P2_TS_SP_AAC",        // (Dlna_DMSProfile == 92)
            "MPEG4_P2_TS_SP_AAC_T",      // (Dlna_DMSProfile == 93)
            "MPEG4_P2_TS_SP_AAC_ISO",    // (Dlna_DMSProfile == 94)
            "MPEG4_P2_TS_SP_MPEG1_L3",   // (Dlna_DMSProfile == 95)
            "MPEG4_P2_TS_SP_MPEG1_L3_T", // (Dlna_DMSProfile == 96)
            "MPEG4_P2_TS_SP_MPEG1_L3_ISO",//(Dlna_DMSProfile == 97)
            "MPEG4_P2_TS_SP_AC3",        // (Dlna_DMSProfile == 98)
            "MPEG4_P2_TS_SP_AC3_T",      // (Dlna_DMSProfile == 99)
            "MPEG4_P2_TS_SP_AC3_ISO",    // (Dlna_DMSProfile == 100)
            "MPEG4_P2_TS_SP_MPEG2_L2",   // (Dlna_DMSProfile == 101)
            "MPEG4_P2_TS_SP_MPEG2_L2_T", // (Dlna_DMSProfile == 102)
            "MPEG4_P2_TS_SP_MPEG2_L2_ISO",//(Dlna_DMSProfile == 103)
            "MPEG4_P2_ASF_SP_G726",      // (Dlna_DMSProfile == 104)
            "MPEG4_P2_MP4_SP_VGA_AAC",   // (Dlna_DMSProfile == 105)
            "MPEG4_P2_MP4_SP_VGA_HEAAC", // (Dlna_DMSProfile == 106)
            "MPEG4_P2_MP4_ASP_AAC",      // (Dlna_DMSProfile == 107)
            "MPEG4_P2_MP4_ASP_HEAAC",    // (Dlna_DMSProfile == 108)
            "MPEG4_P2_MP4_ASP_HEAAC_MULT5",//(Dlna_DMSProfile == 109)
            "MPEG4_P2_MP4_ASP_ATRAC3PLUS",// (Dlna_DMSProfile == 110)
            "MPEG4_P2_TS_ASP_AAC",       // (Dlna_DMSProfile == 111)
            "MPEG4_P2_TS_ASP_AAC_T",     // (Dlna_DMSProfile == 112)
            "MPEG4_P2_TS_ASP_AAC_ISO",   // (Dlna_DMSProfile == 113)
            "MPEG4_P2_TS_ASP_MPEG1_L3",  // (Dlna_DMSProfile == 114)
            "MPEG4_P2_TS_ASP_MPEG1_L3_T",// (Dlna_DMSProfile == 115)
            "MPEG4_P2_TS_ASP_MPEG1_L3_ISO",// (Dlna_DMSProfile == 116)
            "MPEG4_P2_TS_ASP_AC3",       // (Dlna_DMSProfile == 117)
            "MPEG4_P2_TS_ASP_AC3_T",     // (Dlna_DMSProfile == 118)
            "MPEG4_P2_TS_ASP_AC3_ISO",   // (Dlna_DMSProfile == 119)
            "MPEG4_P2_MP4_ASP_L5_SO_AAC",// (Dlna_DMSProfile == 120)
            "MPEG4_P2_MP4_ASP_L5_SO_HEAAC",// (Dlna_DMSProfile == 121)
            "MPEG4_P2_MP4_ASP_L5_SO_HEAAC_MULT5",//(Dlna_DMSProfile == 122)
            "MPEG4_P2_ASF_ASP_L5_SO_G726",// (Dlna_DMSProfile == 123)
            "MPEG4_P2_MP4_ASP_L4_SO_AAC",// (Dlna_DMSProfile == 124)
            "MPEG4_P2_MP4_ASP_L4_SO_HEAAC",// (Dlna_DMSProfile == 125)
            "MPEG4_P2_MP4_ASP_L4_SO_HEAAC_MULT5",//(Dlna_DMSProfile == 126)
            "MPEG4_P2_ASF_ASP_L4_SO_G726",// (Dlna_DMSProfile == 127)
            "MPEG4_H263_MP4_P0_L10_AAC", // (Dlna_DMSProfile == 128)
            "MPEG4_H263_MP4_P0_L10_AAC", // (Dlna_DMSProfile == 129)
            "MPEG4_H263_MP4_PO_L10_AAC_LTP",// (Dlna_DMSProfile == 130)
            "MPEG4_H263_3GPP_P0_L10_AMR_WBPLUS",// (Dlna_DMSProfile == 131)
            "MPEG4_P2_TS_CO_AC3",        // (Dlna_DMSProfile == 132)
            "MPEG4_P2_TS_CO_AC3_T",      // (Dlna_DMSProfile == 133)
            "MPEG4_P2_TS_CO_AC3_ISO",    // (Dlna_DMSProfile == 134)
            "MPEG4_P2_TS_CO_MPEG2_L2",   // (Dlna_DMSProfile == 135)
            "MPEG4_P2_TS_CO_MPEG2_L2_T", // (Dlna_DMSProfile == 136)
            "MPEG4_P2_TS_CO_MPEG2_L2_ISO",//(Dlna_DMSProfile == 137)
            "MPEG4_P2_3GPP_SP_L0B_AAC",  // (Dlna_DMSProfile == 138)
            "MPEG4_P2_3GPP_SP_L0B_AMR",  // (Dlna_DMSProfile == 139)
            "MPEG4_H263_3GPP_P3_L10_AMR",// (Dlna_DMSProfile == 140)
            "MPEG4_H263_3GPP_P3_L10_AMR",// (Dlna_DMSProfile == 141)
            "AVC_TS_MP_SD_AAC_MULT5",    // (Dlna_DMSProfile == 142)
            "AVC_TS_MP_SD_AAC_MULT5_T",  // (Dlna_DMSProfile == 143)
            "AVC_TS_MP_SD_AAC_MULT5_ISO",// (Dlna_DMSProfile == 144)
            "AVC_TS_MP_SD_HEAAC_L2",     // (Dlna_DMSProfile == 145)
            "AVC_TS_MP_SD_HEAAC_L2_T",   // (Dlna_DMSProfile == 146)
            "AVC_TS_MP_SD_HEAAC_L2_ISO", // (Dlna_DMSProfile == 147)
            "AVC_TS_MP_SD_MPEG1_L3",     // (Dlna_DMSProfile == 148)
            "AVC_TS_MP_SD_MPEG1_L3_T",   // (Dlna_DMSProfile == 149)
            "AVC_TS_MP_SD_MPEG1_L3_ISO", // (Dlna_DMSProfile == 150)
            "AVC_TS_MP_SD_AC3",          // (Dlna_DMSProfile == 151)
            "AVC_TS_MP_SD_AC3_T",        // (Dlna_DMSProfile == 152)
            "AVC_TS_MP_SD_AC3_ISO",      // (Dlna_DMSProfile == 153)
            "AVC_TS_MP_SD_AAC_LTP",      // (Dlna_DMSProfile == 154)
            "AVC_TS_MP_SD_AAC_LTP_T",    // (Dlna_DMSProfile == 155)
            "AVC_TS_MP_SD_AAC_LTP_ISO", // (Dlna_DMSProfile == 156)
            "AVC_TS_MP_SD_AAC_LTP_MULT5",// (Dlna_DMSProfile == 157)
            "AVC_TS_MP_SD_AAC_LTP_MULT5_T",// (Dlna_DMSProfile == 158)
            "AVC_TS_MP_SD_AAC_LTP_MULT5_ISO",// (Dlna_DMSProfile == 159)
            "AVC_TS_MP_SD_AAC_LTP_MULT7",// (Dlna_DMSProfile == 160)
            "AVC_TS_MP_SD_AAC_LTP_MULT7_T",// (Dlna_DMSProfile == 161)
            "AVC_TS_MP_SD_AAC_LTP_MULT7_ISO",// (Dlna_DMSProfile == 162)
            "AVC_TS_MP_SD_BSAC",         // (Dlna_DMSProfile == 163)
            "AVC_TS_MP_SD_BSAC_T",       // (Dlna_DMSProfile == 164)
            "AVC_TS_MP_SD_BSAC_ISO",     // (Dlna_DMSProfile == 165)
            "AVC_MP4_MP_SD_AAC_MULT5",   // (Dlna_DMSProfile == 166)
            "AVC_MP4_MP_SD_HE_AAC_L2",   // (Dlna_DMSProfile == 167)
            "AVC_MP4_MP_SD_MPEG1_L3",    // (Dlna_DMSProfile == 168)
            "AVC_MP4_MP_SD_AC3",         // (Dlna_DMSProfile == 169)
            "AVC_MP4_MP_SD_AAC_LTP",     // (Dlna_DMSProfile == 170)
            "AVC_MP4_MP_SD_AAC_LTP_MULT5",// (Dlna_DMSProfile == 171)
            "AVC_MP4_MP_SD_AAC_LTP_MULT7",// (Dlna_DMSProfile == 172)
            "AVC_MP4_MP_SD_ATRAC3PLUS",  // (Dlna_DMSProfile == 173)
            "AVC_MP4_BL_L3L_SD_AAC",     // (Dlna_DMSProfile == 174)
            "AVC_MP4_BL_L3L_SD_HEAAC",   // (Dlna_DMSProfile == 175)
            "AVC_MP4_BL_L3_SD_AAC",      // (Dlna_DMSProfile == 176)
            "AVC_MP4_MP_SD_BSAC",        // (Dlna_DMSProfile == 177)
            "AVC_TS_BL_CIF30_AAC_MULT5", // (Dlna_DMSProfile == 178)
            "AVC_TS_BL_CIF30_AAC_MULT5_T", // (Dlna_DMSProfile == 179)
            "AVC_TS_BL_CIF30_AAC_MULT5_ISO",// (Dlna_DMSProfile == 180)
            "AVC_TS_BL_CIF30_HEAAC_L2",  // (Dlna_DMSProfile == 181)
            "AVC_TS_BL_CIF30_HEAAC_L2_T",// (Dlna_DMSProfile == 182)
            "AVC_TS_BL_CIF30_HEAAC_L2_ISO",// (Dlna_DMSProfile == 183)
            "AVC_TS_BL_CIF30_MPEG1_L3",  // (Dlna_DMSProfile == 184)
            "AVC_TS_BL_CIF30_MPEG1_L3_T",// (Dlna_DMSProfile == 185)
            "AVC_TS_BL_CIF30_MPEG1_L3_ISO",// (Dlna_DMSProfile == 186)
            "AVC_TS_BL_CIF30_AC3",       // (Dlna_DMSProfile == 187)
            "AVC_TS_BL_CIF30_AC3_T",     // (Dlna_DMSProfile == 188)
            "AVC_TS_BL_CIF30_AC3_ISO",   // (Dlna_DMSProfile == 189)
            "AVC_TS_BL_CIF30_AAC_LTP",   // (Dlna_DMSProfile == 190)
            "AVC_TS_BL_CIF30_AAC_LTP_T", // (Dlna_DMSProfile == 191)
            "AVC_TS_BL_CIF30_AAC_LTP_ISO",// (Dlna_DMSProfile == 192)
            "AVC_TS_BL_CIF30_AAC_LTP_MULT5",// (Dlna_DMSProfile == 193)
            "AVC_TS_BL_CIF30_AAC_LTP_MULT5_T",// (Dlna_DMSProfile == 194)
            "AVC_TS_BL_CIF30_AAC_LTP_MULT5_ISO",// (Dlna_DMSProfile == 195)
            "AVC_TS_BL_CIF30_AAC_940",   // (Dlna_DMSProfile == 196)
            "AVC_TS_BL_CIF30_AAC_940_T", // (Dlna_DMSProfile == 197)
            "AVC_TS_BL_CIF30_AAC_940_ISO",// (Dlna_DMSProfile == 198)
            "AVC_MP4_BL_CIF30_AAC_MULT5",// (Dlna_DMSProfile == 199)
            "AVC_MP4_BL_CIF30_HEAAC_L2", // (Dlna_DMSProfile == 200)
            "AVC_MP4_BL_CIF30_MPEG1_L3", // (Dlna_DMSProfile == 201)
            "AVC_MP4_BL_CIF30_AC3",      // (Dlna_DMSProfile == 202)
            "AVC_MP4_BL_CIF30_AAC_LTP",  // (Dlna_DMSProfile == 203)
            "AVC_MP4_BL_CIF30_AAC_LTP_MULT5",// (Dlna_DMSProfile == 204)
            "AVC_MP4_BL_L2_CIF30_AAC",   // (Dlna_DMSProfile == 205)
            "AVC_MP4_BL_CIF30_BSAC",     // (Dlna_DMSProfile == 206)
            "AVC_MP4_BL_CIF30_BSAC_MULT5",// (Dlna_DMSProfile == 207)
            "AVC_MP4_BL_CIF30_AAC_912",  // (Dlna_DMSProfile == 208)
            "AVC_MP4_BL_CIF15_HEAAC",    // (Dlna_DMSProfile == 209)
            "AVC_MP4_BL_CIF15_AMR",      // (Dlna_DMSProfile == 210)
            "AVC_TS_MP_HD_AAC_MULT5",    // (Dlna_DMSProfile == 211)
            "AVC_TS_MP_HD_AAC_MULT5_T",  // (Dlna_DMSProfile == 212)
            "AVC_TS_MP_HD_AAC_MULT5_ISO",// (Dlna_DMSProfile == 213)
            "AVC_TS_MP_HD_HEAAC_L2",     // (Dlna_DMSProfile == 214)
            "AVC_TS_MP_HD_HEAAC_L2_T",   // (Dlna_DMSProfile == 215)
            "AVC_TS_MP_HD_HEAAC_L2_ISO", // (Dlna_DMSProfile == 216)
            "AVC_TS_MP_HD_MPEG1_L3",     // (Dlna_DMSProfile == 217)
            "AVC_TS_MP_HD_MPEG1_L3_T",   // (Dlna_DMSProfile == 218)
            "AVC_TS_MP_HD_MPEG1_L3_ISO", // (Dlna_DMSProfile == 219)
            "AVC_TS_MP_HD_AC3",          // (Dlna_DMSProfile == 220)
            "AVC_TS_MP_HD_AC3_T",        // (Dlna_DMSProfile == 221)
            "AVC_TS_MP_HD_AC3_ISO",      // (Dlna_DMSProfile == 222)
            "AVC_TS_MP_HD_AAC",          // (Dlna_DMSProfile == 223)
            "AVC_TS_MP_HD_AAC_T",        // (Dlna_DMSProfile == 224)
            "AVC_TS_MP_HD_AAC_ISO",      // (Dlna_DMSProfile == 225)
            "AVC_TS_MP_HD_AAC_LTP",      // (Dlna_DMSProfile == 226)
            "AVC_TS_MP_HD_AAC_LTP_T",    // (Dlna_DMSProfile == 227)
            "AVC_TS_MP_HD_AAC_LTP_ISO",  // (Dlna_DMSProfile == 228)
            "AVC_TS_MP_HD_AAC_LTP_MULT5",// (Dlna_DMSProfile == 229)
            "AVC_TS_MP_HD_AAC_LTP_MULT5_T",// (Dlna_DMSProfile == 230)
            "AVC_TS_MP_HD_AAC_LTP_MULT5_ISO",// (Dlna_DMSProfile == 231)
            "AVC_TS_MP_HD_AAC_LTP_MULT7",// (Dlna_DMSProfile == 232)
            "AVC_TS_MP_HD_AAC_LTP_MULT7_T",// (Dlna_DMSProfile == 233)
            "AVC_TS_MP_HD_AAC_LTP_MULT7_ISO",//(Dlna_DMSProfile == 234)
            "AVC_TS_BL_CIF15_AAC",       // (Dlna_DMSProfile == 235)
            "AVC_TS_BL_CIF15_AAC_T",     // (Dlna_DMSProfile == 236)
            "AVC_TS_BL_CIF15_AAC_ISO",   // (Dlna_DMSProfile == 237)
            "AVC_TS_BL_CIF15_AAC_540",   // (Dlna_DMSProfile == 238)
            "AVC_TS_BL_CIF15_AAC_540_T", // (Dlna_DMSProfile == 239)
            "AVC_TS_BL_CIF15_AAC_540_ISO",// (Dlna_DMSProfile == 240)
            "AVC_TS_BL_CIF15_AAC_LTP",   // (Dlna_DMSProfile == 241)
            "AVC_TS_BL_CIF15_AAC_LTP_T", // (Dlna_DMSProfile == 242)
            "AVC_TS_BL_CIF15_AAC_LTP_ISO",// (Dlna_DMSProfile == 243)
            "AVC_TS_BL_CIF15_BSAC",      // (Dlna_DMSProfile == 244)
            "AVC_TS_BL_CIF15_BSAC_T",    // (Dlna_DMSProfile == 245)
            "AVC_TS_BL_CIF15_BSAC_ISO",  // (Dlna_DMSProfile == 246)
            "AVC_MP4_BL_CIF15_AAC",      // (Dlna_DMSProfile == 247)
            "AVC_MP4_BL_CIF15_AAC_520",  // (Dlna_DMSProfile == 248)
            "AVC_MP4_BL_CIF15_AAC_LTP",  // (Dlna_DMSProfile == 249)
            "AVC_MP4_BL_CIF15_AAC_LTP_520",// (Dlna_DMSProfile == 250)
            "AVC_MP4_BL_CIF15_BSAC",     // (Dlna_DMSProfile == 251)
            "AVC_MP4_BL_L12_CIF15_HEAAC",// (Dlna_DMSProfile == 252)
            "AVC_MP4_BL_L1B_QCIF15_HEAAC",// (Dlna_DMSProfile == 253)
            "AVC_3GPP_BL_CIF30_AMR_WBPLUS",// (Dlna_DMSProfile == 254)
            "AVC_3GPP_BL_CIF15_AMR_WBPLUS",// (Dlna_DMSProfile == 255)
            "AVC_3GPP_BL_QCIF15_AAC",    // (Dlna_DMSProfile == 256)
            "AVC_3GPP_BL_QCIF15_AAC_LTP",// (Dlna_DMSProfile == 257)
            "AVC_3GPP_BL_QCIF15_HEAAC",  // (Dlna_DMSProfile == 258)
            "AVC_3GPP_BL_QCIF15_AMR_WBPLUS",// (Dlna_DMSProfile == 259)
            "AVC_3GPP_BL_QCIF15_AMR",    // (Dlna_DMSProfile == 260)
            "WMVMED_BASE",               // (Dlna_DMSProfile == 261)
            "WMVMED_FULL",               // (Dlna_DMSProfile == 262)
            "WMVMED_PRO",                // (Dlna_DMSProfile == 263)
            "WMVHIGH_FULL",              // (Dlna_DMSProfile == 264)
            "WMVHIGH_PRO",               // (Dlna_DMSProfile == 265)
            "WMVHM_BASE",                // (Dlna_DMSProfile == 266)
            "WMVSPLL_BASE",              // (Dlna_DMSProfile == 267)
            "WMVSPML_BASE",              // (Dlna_DMSProfile == 268)
            "WMVSPML_MP3",               // (Dlna_DMSProfile == 269)
            "DIDL_S",                    // (Dlna_DMSProfile == 270)
            "DIDL_V",                    // (Dlna_DMSProfile == 271)
            "DLNA_UNKNOWND_MEDIA_PROFILE",// (Dlna_DMSProfile == 272)
            ""
    };

    /**
     * Returns "http-get:*:<mime>:" followed by either "*" or "DLNA.ORG_PN=<name>". For example,
     * ("audio/mpeg", 20, op) gives "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3", and profile 500 gives
     * "http-get:*:audio/mpeg:*". iOperation does not affect the result.
     */
    public static String buildProtocolInfo(String     strMimeType,
                                           int        iProfile,
                                           int        iOperation) {
        StringBuilder strBuf = new StringBuilder();
        // The transport is always http-get and the host always "*", whatever profile or MIME type
        // is given.
        strBuf.append(STR_HTTP).append(":").append(STR_ASTERIK).append(":");
        // The MIME type is appended as passed; a null argument is written as the text "null" by
        // StringBuilder.
        strBuf.append(strMimeType).append(":");

        // Numbers outside the table and the blank slots 0, 1, 13 and 45 get "*" in place of a
        // DLNA.ORG_PN parameter.
        if (  iProfile <= 0
           || iProfile >= DlnaProfileStrings.length
           || iProfile == 1
           || iProfile == 13
           || iProfile == 45) {
            strBuf.append(STR_ASTERIK);
        } else {
            strBuf.append("DLNA.ORG_PN=");
            // The number is used as an array index; the range checks above keep it between 2 and
            // length - 1, so 272 yields "DLNA_UNKNOWND_MEDIA_PROFILE".
            strBuf.append(DlnaProfileStrings[iProfile]);
        }
        return strBuf.toString();
    }

    /**
     * Returns the text from iBegin up to the next ';' or the end of the string, the value of one
     * parameter. Callers pass the index just past "NAME=". For "DLNA.ORG_OP=01;DLNA.ORG_CI=0" with
     * iBegin 12, the result is "01".
     */
    private static String getParamValue(String strProtocolInfo, int iBegin) {
        // An iBegin past the end gives "" instead of a substring exception; iBegin exactly at the
        // end also gives "", because indexOf finds nothing and substring(length, length) is empty.
        if (iBegin > strProtocolInfo.length()) {
            return "";
        }
        // Parameters in the fourth field are separated by ';', so the first ';' at or after iBegin
        // closes this value.
        int iEnd = strProtocolInfo.indexOf(';', iBegin);
        if (-1 == iEnd) {
            iEnd = strProtocolInfo.length();
        }
        return strProtocolInfo.substring(iBegin, iEnd);
    }

    /**
     * True when any bit of lFlagCondition is set in lCurFlag. For example, flags 0x01700000 tested
     * against DLNA_STREAMING_MODE_FLAG 0x1000000 give a nonzero AND and so true, while against
     * DLNA_SENDER_PACED_FLAG they give false.
     */
    public static boolean getOrgFlagValue(long lCurFlag, long lFlagCondition) {
        return 0 != (lCurFlag & lFlagCondition);
    }

    /**
     * Classifies the transport by the start of the whole input, not by the text up to the first
     * colon, and logs the choice.
     */
    public static String getTransportMethod(String strProtocolInfo) {
        String strTransportMethod;
        // indexOf returning 0 means the string begins with the prefix. "http-get" is tried first,
        // then "rtsp-rtp-udp", then "*", so an input starting with "*" maps to "*".
        if (0 == strProtocolInfo.indexOf(STR_HTTP)) {
            strTransportMethod = STR_HTTP;
        } else if (0 == strProtocolInfo.indexOf(STR_RTP)) {
            strTransportMethod = STR_RTP;
        } else if (0 == strProtocolInfo.indexOf(STR_ASTERIK)) {
            strTransportMethod = STR_ASTERIK;
        } else {
            strTransportMethod = STR_UNKNOWN;
            DlnaLog.info("UNKNOWN TRANSPORT METHOD");
        }
        DlnaLog.info("transportMethod = " + strTransportMethod);
        return strTransportMethod;
    }

    /**
     * True only when the character right after "DLNA.ORG_CI=" is '1'. The offset 12 is the length
     * of that name plus '=', so "DLNA.ORG_CI=1" gives true and "DLNA.ORG_CI=0" gives false.
     */
    public static boolean parseOrgCIParam(String strProtocolInfo) {
        boolean bOrgCI = false;
        int     iPos   = strProtocolInfo.indexOf("DLNA.ORG_CI");
        if (-1 != iPos) {
            // The length check keeps charAt in range when the string ends right after the name;
            // such input counts as false.
            if (iPos + 12 < strProtocolInfo.length()
                    && '1' == strProtocolInfo.charAt(iPos + 12)) {
                bOrgCI = true;
                DlnaLog.info("DLNA.ORG_CI = true");
            } else {
                DlnaLog.info("DLNA.ORG_CI = false");
            }
        } else {
            DlnaLog.info("NO DLNA.ORG_CI");
        }
        return bOrgCI;
    }

    /**
     * Returns at most eight characters after the '=' that follows "DLNA.ORG_FLAGS". That covers
     * every flag constant above, since they all lie in the top 32 bits of those eight hex digits.
     * It returns "" when the name or the '=' is absent.
     */
    public static String parseOrgFlagParam(String strProtocolInfo) {
        String strOrgFlag = "";
        int    iPos = strProtocolInfo.indexOf("DLNA.ORG_FLAGS");

        if (-1 != iPos) {
            // The '=' is searched from the name's position, so any spacing between name and '=' is
            // tolerated, unlike the fixed offsets the other parsers use.
            iPos = strProtocolInfo.indexOf('=', iPos);
            if (-1 != iPos) {
                // For "DLNA.ORG_FLAGS=01700000000000000000000000000000" this gives "01700000". A
                // shorter value is cut at the string end by Math.min, but text past a ';' within
                // the eight characters is kept too, such as "1;DLNA.O".
                strOrgFlag = strProtocolInfo.substring(iPos + 1,
                        Math.min(iPos + 9, strProtocolInfo.length()));
            }
        } else {
            DlnaLog.info("NO DLNA.ORG_FLAGS");
        }
        return strOrgFlag;
    }

    /**
     * Returns the value after "DLNA.ORG_MAXSP=", using the offset 15 (14-character name plus '='),
     * and "" when the name is absent.
     */
    public static String parseOrgMAXSPParam(String strProtocolInfo) {
        String strOrgMaxsp = "";
        int    iPos = strProtocolInfo.indexOf("DLNA.ORG_MAXSP");
        int    iEnd;
        if (-1 != iPos) {
            strOrgMaxsp = getParamValue(strProtocolInfo, iPos + 15);
            DlnaLog.info("DLNA.ORG_MAXSP = " + strOrgMaxsp);
        } else {
            DlnaLog.info("NO DLNA.ORG_MAXSP");
        }
        return strOrgMaxsp;
    }

    /**
     * Returns the value after "DLNA.ORG_OP=", using the offset 12. For
     * "...;DLNA.ORG_OP=01;DLNA.ORG_CI=0" it gives "01"; an absent name gives "".
     */
    public static String parseOrgOPParam(String strProtocolInfo) {
        String strOrgOp = "";
        int    iPos = strProtocolInfo.indexOf("DLNA.ORG_OP");
        int    iEnd;
        if (-1 != iPos) {
            strOrgOp = getParamValue(strProtocolInfo, iPos + 12);
            DlnaLog.info("DLNA.ORG_OP = " + strOrgOp);
        } else {
            DlnaLog.info("NO DLNA.ORG_OP");
        }
        return strOrgOp;
    }

    /**
     * Returns the profile name after "DLNA.ORG_PN=". For "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01" it gives
     * "MP3"; an absent name gives "", which parseProtocolInfo reads as no profile.
     */
    public static String parseOrgPNParam(String strProtocolInfo) {
        String strProfile = "";
        int    iPos       = strProtocolInfo.indexOf("DLNA.ORG_PN");
        int    iEnd;

        if (-1 != iPos) {
            strProfile = getParamValue(strProtocolInfo, iPos + 12);
            DlnaLog.info("DLNA.ORG_PN = " + strProfile);
        } else {
            DlnaLog.info("NO DLNA PROFILE");
        }

        return strProfile;
    }

    /**
     * Returns the value after "DLNA.ORG_PS=", using the same offset of 12 as the other
     * eleven-character names; an absent name gives "".
     */
    public static String parseOrgPSParam(String strProtocolInfo) {
        String strOrgPs = "";
        int    iPos = strProtocolInfo.indexOf("DLNA.ORG_PS");
        int    iEnd;
        if (-1 != iPos) {
            strOrgPs = getParamValue(strProtocolInfo, iPos + 12);
            DlnaLog.info("DLNA.ORG_PS = " + strOrgPs);
        } else {
            DlnaLog.info("NO DLNA.ORG_PS");
        }
        return strOrgPs;
    }

    /**
     * Splits the input at its first three colons into transport, host and MIME type, then reads
     * the DLNA parameters. For "http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_PS_NTSC;DLNA.ORG_OP=01" it
     * yields transport "http-get", MIME "video/mpeg", profile "MPEG_PS_NTSC" and operations "01".
     * Missing pieces stay at the defaults below.
     */
    public static DlnaAvcpProtocolInfo parseProtocolInfo(String strProtocolInfo) {

        // Temporary string for the 4th field.
        String strTemp1;

        // We're starting at position 0 in the string.
        int iStart = 0, iStop = 0;
        int iState = PA_TRANSPORTMETHOD;  // This indicates which field we're processing.
        // Cleared only in the MIME-type state; once false the loop ends, so the fourth field is
        // never read.
        boolean bProtocolInfoValid = true;

        // These are all the default values for the fields that we'll be getting.
        boolean    bHasProfile                  = false;
        String     strTransportMethod           = "";
        // The host state only steps past the host field, so this value is returned as "*" whatever
        // host the input names.
        String     strHost                      = "*";
        String     strMimeType                  = "";
        String     strProfile                   = "";
        String     strOperations                = "";
        String     strPS                        = "";
        String     strMaxsp                     = "";
        String     strFlagsString               = "";
        // Stays 0 when ORG_FLAGS is missing or fails to parse, which makes every flag boolean
        // below false.
        long       lFlags                       = 0;
        boolean    bCIParam                     = false;
        boolean    bSenderPaced                 = false;
        boolean    bLimOperTimeSeek             = false;
        boolean    bLimOperByteSeek             = false;
        boolean    bPlayContainer               = false;
        boolean    bS0Increasing                = false;
        boolean    bSnIncreasing                = false;
        boolean    bStreamingTransferMode       = false;
        boolean    bInteractiveTransferMode     = false;
        boolean    bBackgroundTransferMode      = false;
        boolean    bTransferConnectionStalling  = false;

        DlnaLog.info("input strProtocolInfo =  " + strProtocolInfo);

        // Processing loop, while fields remain to be processed and the string is still valid.
        while (iState != PA_PROTOCOL_DONE && bProtocolInfoValid) {
            // Set the stop to the next colon, start at the index after the last colon.
            iStop = strProtocolInfo.indexOf(':', iStart + 1);

            // Check our state to make sure we know what type of data we're looking for
            switch (iState) {
                case PA_TRANSPORTMETHOD:
                    // Uses the prefix of the whole string rather than the text before iStop, so
                    // "http-get" is found even when no colon follows.
                    strTransportMethod = getTransportMethod(strProtocolInfo);
                    // Increment the state.
                    iState++;
                    iStart = iStop;
                    break;
                // The host text between the first and second colons is skipped; only the position
                // of the second colon is carried forward.
                case PA_HOST:
                    // Increment the state.
                    iState++;
                    iStart = iStop;
                    break;
                case PA_MIMETYPE:
                    // Check to see if we've got a mime type, our iStart
                    // and iStop should both have values at this point
                    if ((iStart != -1) && (iStop != -1)) {
                        // Takes the text strictly between the second and third colons: in
                        // "http-get:*:video/mpeg:..." the colons sit at 8, 10 and 21, so
                        // substring(11, 21) is "video/mpeg".
                        strMimeType = strProtocolInfo.substring(iStart + 1, iStop);
                        DlnaLog.info("MIME_TYPE =" + strMimeType);
                    } else {
                        // No mime type, this protocol info string does
                        // not contain enough info to determine what we
                        // want to know.
                        DlnaLog.info("INVALID MIME TYPE");
                        // The state still advances below, but the loop condition ends processing,
                        // and the transport method stays the only field set from the input.
                        bProtocolInfoValid = false;
                    }

                    // Increment the state.
                    iState++;
                    iStart = iStop;
                    break;
                case PA_4TH_FIELD:
                    // First, get 4th field string
                    strTemp1           = strProtocolInfo.substring(iStart + 1);

                    // All the parameter parsers search the whole input, not just the fourth field,
                    // and each takes the first occurrence of its name.
                    strProfile      = parseOrgPNParam(strProtocolInfo);
                    if (strProfile.length() != 0) {
                        bHasProfile = true; // meaning a profile exists.
                    }

                    strOperations = parseOrgOPParam(strProtocolInfo);

                    strPS = parseOrgPSParam(strProtocolInfo);

                    strMaxsp = parseOrgMAXSPParam(strProtocolInfo);

                    bCIParam = parseOrgCIParam(strProtocolInfo);

                    // next, check for DLNA.ORG_FLAGS
                    strFlagsString = parseOrgFlagParam(strProtocolInfo);
                    // Parsing is skipped for an absent ORG_FLAGS so lFlags keeps its default of 0.
                    if (0 != strFlagsString.length()) {
                        try {
                            // Read as hex, with surrounding spaces trimmed. Eight hex digits
                            // always fit in a long, so the only failure is non-hex text such as a
                            // ';' caught inside the eight-character window.
                            lFlags = Long.parseLong(strFlagsString.trim(), 16);
                        } catch (NumberFormatException e) {
                            DlnaLog.info("INVALID DLNA.ORG_FLAGS = " + strFlagsString);
                            // On a parse failure all flags are treated as unset rather than
                            // failing the whole string.
                            lFlags = 0;
                        }
                    }
                    // Each boolean tests one bit of the same parsed value, so they are
                    // independent; 0x01700000 sets streaming, interactive, background and stalling
                    // and leaves the rest false.
                    bSenderPaced = getOrgFlagValue(lFlags, DLNA_SENDER_PACED_FLAG);
                    bLimOperTimeSeek = getOrgFlagValue(lFlags, DLNA_LIM_OPER_TIME_SEEK_FLAG);
                    bLimOperByteSeek = getOrgFlagValue(lFlags, DLNA_LIM_OPER_BYTE_SEEK_FLAG);
                    bPlayContainer = getOrgFlagValue(lFlags, DLNA_PLAY_CONTAINER_FLAG);
                    bS0Increasing = getOrgFlagValue(lFlags, DLNA_S0_INCREASING_FLAG);
                    bSnIncreasing = getOrgFlagValue(lFlags, DLNA_SN_INCREASING_FLAG);
                    bStreamingTransferMode = getOrgFlagValue(lFlags, DLNA_STREAMING_MODE_FLAG);
                    bInteractiveTransferMode = getOrgFlagValue(lFlags, DLNA_INTERACTIVE_MODE_FLAG);
                    bBackgroundTransferMode = getOrgFlagValue(lFlags, DLNA_BACKGROUND_MODE_FLAG);
                    bTransferConnectionStalling = getOrgFlagValue(lFlags, DLNA_HTTP_STALLING_FLAG);
                    // Increment the state.
                    iState++;
                    iStart = iStop;
                    break;
                default:
                    break;
            }
            // Always point to the beginning of the next field.
            iStart = iStop;
            // Cleared so that no stale stop position survives; the next pass always computes iStop
            // afresh from iStart.
            iStop  = -1;
        }

        // The arguments are positional, and the flag booleans follow an order unlike the bit order
        // of the constants, so each one must be matched by position to the constructor's
        // parameters. The slot after the MIME type always receives an empty string.
        DlnaAvcpProtocolInfo objMediaProtocolInfo =  new DlnaAvcpProtocolInfo(
            bHasProfile,
            strTransportMethod,
            strHost,
            strMimeType,
            "",
            strProfile,
            strOperations,
            strPS,
            strMaxsp,
            strFlagsString,
            bCIParam,
            bTransferConnectionStalling,
            bLimOperByteSeek,
            bLimOperTimeSeek,
            bPlayContainer,
            bS0Increasing,
            bSnIncreasing,
            bSenderPaced,
            bBackgroundTransferMode,
            bInteractiveTransferMode,
            bStreamingTransferMode
        );

        // Always returns a new object, even for rejected input, so callers get defaults rather
        // than null.
        return objMediaProtocolInfo;
    }
}
