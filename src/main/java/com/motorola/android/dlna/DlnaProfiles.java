/*
 * Assigns integer DLNA profile codes to media files. Images are classified by extension and pixel
 * size alone. Audio and video files are probed with MediaExtractor, and the profile comes from
 * comparing track MIME type, bitrates, sample rate, channel count, dimensions and frame rate
 * against fixed limits, combined with the file-name suffix. getProfile is the entry point for
 * audio and video: it wraps _getProfile and maps any exception to DLNA_DEFAULT_PROFILE (0), which
 * is also what a file that matches no rule gets. All members are static and no state is kept
 * between calls.
 */
package com.motorola.android.dlna;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class DlnaProfiles {
    /**
     * Codes 270 to 273 sit above the media profiles; getImageProfile and the image helpers return
     * DLNA_UNKNOWN_MEDIA_PROFILE for a null extension or for out-of-range or non-positive
     * dimensions.
     */
    public static final int DLNA_UNKNOWN_MEDIA_PROFILE = 272;
    public static final int DLNA_INVALID_PROFILE = 273;
    public static final int DLNA_DIDL_V = 271;
    public static final int DLNA_DIDL_S = 270;

    public static final String SUFFIX_MP4 = "mp4";
    public static final String SUFFIX_3GPP = "3gp";
    public static final String SUFFIX_WMA = "wma";
    public static final String SUFFIX_WMV = "wmv";
    public static final String SUFFIX_M4A = "m4a";

    /**
     * Compared with the KEY_MIME string of the chosen audio or video track, so the match is exact
     * and case-sensitive.
     */
    private static final String DLNA_CODEC_MP3 = "audio/mpeg";
    private static final String DLNA_CODEC_AAC = "audio/mp4a-latm";
    private static final String DLNA_CODEC_H264 = "video/avc";
    /**
     * Compared for equality with the integer stored under DLNA_WMV_COMPRESSION_ID_KEY; only a
     * track carrying this value is checked against the WMV profile limits.
     */
    private static final int DLNA_CODEC_ASFVIDEO_WMV3 = 0x33564D57;
    /**
     * Optional format key; when a track lacks it the stream counts as progressive (0), and any
     * nonzero value excludes the Main-profile WMV profiles.
     */
    private static final String DLNA_WMV_IS_INTERLACED = "is-interlaced";

    /**
     * Non-standard MediaFormat keys. The compression id is read only if present, while the profile
     * key is read unconditionally once the compression id matches, so a missing profile key throws
     * and getProfile returns 0.
     */
    private static final String DLNA_WMV_COMPRESSION_ID_KEY = "wmv-compression-id";
    private static final String DLNA_WMV_PROFILE_KEY = "wmv-profile";
    /**
     * Values of the wmv-profile key; Simple-profile streams can only reach the SPLL and SPML
     * profiles, Main-profile streams the MED and HIGH ones.
     */
    private static final int DLNA_WMV_PROFILE_SIMPLE = 0;
    private static final int DLNA_WMV_PROFILE_MAIN = 1;

    /* UPnP Profiles */
    public static final int DLNA_DEFAULT_PROFILE = 0;

    /**
     * Generic image code, returned by getImageProfile for any non-null extension other than jpg,
     * jpeg, png and gif.
     */
    public static final int UPNP_IMAGE = 1;
    public static final int DLNA_JPEG_SM = 2;
    public static final int DLNA_JPEG_MED = 3;
    public static final int DLNA_JPEG_LRG = 4;
    public static final int DLNA_JPEG_TN = 5;
    public static final int DLNA_JPEG_SM_ICO = 6;
    public static final int DLNA_JPEG_LRG_ICO = 7;
    public static final int DLNA_PNG_TN = 8;
    public static final int DLNA_PNG_SM_ICO = 9;
    public static final int DLNA_PNG_LRG_ICO = 10;
    public static final int DLNA_PNG_LRG = 11;
    public static final int DLNA_GIF_LRG = 12;
    /**
     * Generic audio code; audio profile codes run from here up to 44.
     */
    public static final int UPNP_AUDIO = 13;
    public static final int DLNA_AC3 = 14;
    public static final int DLNA_AMR_3GPP_3GPP = 15;
    public static final int DLNA_AMR_3GPP_MP4 = 16;
    public static final int DLNA_AMR_WBPLUS = 17;
    public static final int DLNA_ATRAC3PLUG = 18;
    public static final int DLNA_LPCM = 19;
    public static final int DLNA_MP3 = 20;
    public static final int DLNA_MP3X = 21;
    public static final int DLNA_AAC_ADTS = 22;
    public static final int DLNA_AAC_ADTS_320 = 23;
    public static final int DLNA_AAC_ISO = 24;
    public static final int DLNA_AAC_ISO_320 = 25;
    public static final int DLNA_AAC_ISO_320_3GPP = 26;
    public static final int DLNA_LTP_ISO = 27;
    public static final int DLNA_AAC_LTP_MULT5_ISO = 28;
    public static final int DLNA_AAC_LTP_MULT7_ISO = 29;
    public static final int DLNA_MULT5_ADTS = 30;
    public static final int DLNA_MULT5_ISO = 31;
    public static final int DLNA_HEAAC_L2_ADTS = 32;
    public static final int DLNA_HEAAC_L2_ISO = 33;
    public static final int DLNA_HEAAC_L3_ADTS = 34;
    public static final int DLNA_HEAAC_L3_ISO = 35;
    public static final int DLNA_HEAAC_MULT5_ADTS = 36;
    public static final int DLNA_HEAAC_MULT5_ISO = 37;
    public static final int DLNA_HEAAC_L2_ADTS_320 = 38;
    public static final int DLNA_HEAAC_L2_ISO_320 = 39;
    public static final int DLNA_BSAC_ISO = 40;
    public static final int DLNA_BSAC_MULT5_ISO = 41;
    public static final int DLNA_WMABASE = 42;
    public static final int DLNA_WMAFULL = 43;
    public static final int DLNA_WMAPRO = 44;
    /**
     * Generic video code; the video profile codes that follow run up to 269.
     */
    public static final int UPNP_VIDEO = 45;
    public static final int DLNA_MPEG1 = 46;
    public static final int DLNA_MPEG_PS_NTSC = 47;
    public static final int DLNA_MPEG_PS_NTSC_XAC3 = 48;
    public static final int DLNA_MPEG_PS_PAL = 49;
    public static final int DLNA_MPEG_PS_PAL_XAC3 = 50;
    public static final int DLNA_MPEG_TS_SD_NA = 51;
    public static final int DLNA_MPEG_TS_SD_NA_T = 52;
    public static final int DLNA_MPEG_TS_SD_NA_ISO = 53;
    public static final int DLNA_MPEG_TS_HD_NA = 54;
    public static final int DLNA_MPEG_TS_HD_NA_T = 55;
    public static final int DLNA_MPEG_TS_HD_NA_ISO = 56;
    public static final int DLNA_MPEG_TS_SD_EU = 57;
    public static final int DLNA_MPEG_TS_SD_EU_T = 58;
    public static final int DLNA_MPEG_TS_SD_EU_ISO = 59;
    public static final int DLNA_MPEG_TS_SD_KO = 60;
    public static final int DLNA_MPEG_TS_SD_KO_T = 61;
    public static final int DLNA_MPEG_TS_SD_KO_ISO = 62;
    public static final int DLNA_MPEG_TS_HD_KO = 63;
    public static final int DLNA_MPEG_TS_HD_KO_T = 64;
    public static final int DLNA_MPEG_TS_HD_KO_ISO = 65;
    public static final int DLNA_MPEG_TS_HD_KO_XAC3 = 66;
    public static final int DLNA_MPEG_TS_HD_KO_XAC3_T = 67;
    public static final int DLNA_MPEG_TS_HD_KO_XAC3_ISO = 68;
    public static final int DLNA_MPEG_TS_HD_NA_XAC3 = 69;
    public static final int DLNA_MPEG_TS_HD_NA_XAC3_T = 70;
    public static final int DLNA_MPEG_TS_HD_NA_XAC3_ISO = 71;
    public static final int DLNA_MPEG_TS_SD_KO_XAC3 = 72;
    public static final int DLNA_MPEG_TS_SD_KO_XAC3_T = 73;
    public static final int DLNA_MPEG_TS_SD_KO_XAC3_ISO = 74;
    public static final int DLNA_MPEG_TS_SD_NA_XAC3 = 75;
    public static final int DLNA_MPEG_TS_SD_NA_XAC3_T = 76;
    public static final int DLNA_MPEG_TS_SD_NA_XAC3_ISO = 77;
    public static final int DLNA_MPEG_TS_MP_LL_AAC = 78;
    public static final int DLNA_MPEG_TS_MP_LL_AAC_T = 79;
    public static final int DLNA_MPEG_TS_MP_LL_AAC_ISO = 80;
    public static final int DLNA_MPEG_ES_PAL = 81;
    public static final int DLNA_MPEG_ES_NTSC = 82;
    public static final int DLNA_MPEG_ES_PAL_XAC3 = 83;
    public static final int DLNA_MPEG_ES_NTSC_XAC3 = 84;
    public static final int DLNA_MPEG4_P2_MP4_SP_AAC_MP4 = 85;
    public static final int DLNA_MPEG4_P2_MP4_SP_AAC_3GPP = 86;
    public static final int DLNA_MPEG4_P2_MP4_SP_HEAAC = 87;
    public static final int DLNA_MPEG4_P2_MP4_SP_ATRAC3PLUS = 88;
    public static final int DLNA_MPEG4_P2_MP4_SP_AAC_LTP = 89;
    public static final int DLNA_MPEG4_P2_MP4_SP_L2_AAC = 90;
    public static final int DLNA_MPEG4_P2_MP4_SP_L2_AMR = 91;
    public static final int DLNA_MPEG4_P2_TS_SP_AAC = 92;
    public static final int DLNA_MPEG4_P2_TS_SP_AAC_T = 93;
    public static final int DLNA_MPEG4_P2_TS_SP_AAC_ISO = 94;
    public static final int DLNA_MPEG4_P2_TS_SP_MPEG1_L3 = 95;
    public static final int DLNA_MPEG4_P2_TS_SP_MPEG1_L3_T = 96;
    public static final int DLNA_MPEG4_P2_TS_SP_MPEG1_L3_ISO = 97;
    public static final int DLNA_MPEG4_P2_TS_SP_AC3 = 98;
    public static final int DLNA_MPEG4_P2_TS_SP_AC3_T = 99;
    public static final int DLNA_MPEG4_P2_TS_SP_AC3_ISO = 100;
    public static final int DLNA_MPEG4_P2_TS_SP_MPEG2_L2 = 101;
    public static final int DLNA_MPEG4_P2_TS_SP_MPEG2_L2_T = 102;
    public static final int DLNA_MPEG4_P2_TS_SP_MPEG2_L2_ISO = 103;
    public static final int DLNA_MPEG4_P2_ASF_SP_G726 = 104;
    public static final int DLNA_MPEG4_P2_MP4_SP_VGA_AAC = 105;
    public static final int DLNA_MPEG4_P2_MP4_SP_VGA_HEAAC = 106;
    public static final int DLNA_MPEG4_P2_MP4_ASP_AAC = 107;
    public static final int DLNA_MPEG4_P2_MP4_ASP_HEAAC = 108;
    public static final int DLNA_MPEG4_P2_MP4_ASP_HEAAC_MULT5 = 109;
    public static final int DLNA_MPEG4_P2_MP4_ASP_ATRAC3PLUS = 110;
    public static final int DLNA_MPEG4_P2_TS_ASP_AAC = 111;
    public static final int DLNA_MPEG4_P2_TS_ASP_AAC_T = 112;
    public static final int DLNA_MPEG4_P2_TS_ASP_AAC_ISO = 113;
    public static final int DLNA_MPEG4_P2_TS_ASP_MPEG1_L3 = 114;
    public static final int DLNA_MPEG4_P2_TS_ASP_MPEG1_L3_T = 115;
    public static final int DLNA_MPEG4_P2_TS_ASP_MPEG1_L3_ISO = 116;
    public static final int DLNA_MPEG4_P2_TS_ASP_AC3 = 117;
    public static final int DLNA_MPEG4_P2_TS_ASP_AC3_T = 118;
    public static final int DLNA_MPEG4_P2_TS_ASP_AC3_ISO = 119;
    public static final int DLNA_MPEG4_P2_MP4_ASP_L5_SO_AAC = 120;
    public static final int DLNA_MPEG4_P2_MP4_ASP_L5_SO_HEAAC = 121;
    public static final int DLNA_MPEG4_P2_MP4_ASP_L5_SO_HEAAC_MULT5 = 122;
    public static final int DLNA_MPEG4_P2_ASF_ASP_L5_SO_G726 = 123;
    public static final int DLNA_MPEG4_P2_MP4_ASP_L4_SO_AAC = 124;
    public static final int DLNA_MPEG4_P2_MP4_ASP_L4_SO_HEAAC = 125;
    public static final int DLNA_MPEG4_P2_MP4_ASP_L4_SO_HEAAC_MULT5 = 126;
    public static final int DLNA_MPEG4_P2_ASF_ASP_L4_SO_G726 = 127;
    public static final int DLNA_MPEG4_H263_MP4_P0_L10_AAC_3GPP = 128;
    public static final int DLNA_MPEG4_H263_MP4_P0_L10_AAC_MP4 = 129;
    public static final int DLNA_MPEG4_H263_MP4_PO_L10_AAC_LTP = 130;
    public static final int DLNA_MPEG4_H263_3GPP_P0_L10_AMR_WBPLUS = 131;
    public static final int DLNA_MPEG4_P2_TS_CO_AC3 = 132;
    public static final int DLNA_MPEG4_P2_TS_CO_AC3_T = 133;
    public static final int DLNA_MPEG4_P2_TS_CO_AC3_ISO = 134;
    public static final int DLNA_MPEG4_P2_TS_CO_MPEG2_L2 = 135;
    public static final int DLNA_MPEG4_P2_TS_CO_MPEG2_L2_T = 136;
    public static final int DLNA_MPEG4_P2_TS_CO_MPEG2_L2_ISO = 137;
    public static final int DLNA_MPEG4_P2_3GPP_SP_L0B_AAC = 138;
    public static final int DLNA_MPEG4_P2_3GPP_SP_L0B_AMR = 139;
    public static final int DLNA_MPEG4_H263_3GPP_P3_L10_AMR_MP4 = 140;
    public static final int DLNA_MPEG4_H263_3GPP_P3_L10_AMR_3GPP = 141;

    public static final int DLNA_AVC_TS_MP_SD_AAC_MULT5 = 142;
    public static final int DLNA_AVC_TS_MP_SD_AAC_MULT5_T = 143;
    public static final int DLNA_AVC_TS_MP_SD_AAC_MULT5_ISO = 144;
    public static final int DLNA_AVC_TS_MP_SD_HEAAC_L2 = 145;
    public static final int DLNA_AVC_TS_MP_SD_HEAAC_L2_T = 146;
    public static final int DLNA_AVC_TS_MP_SD_HEAAC_L2_ISO = 147;
    public static final int DLNA_AVC_TS_MP_SD_MPEG1_L3 = 148;
    public static final int DLNA_AVC_TS_MP_SD_MPEG1_L3_T = 149;
    public static final int DLNA_AVC_TS_MP_SD_MPEG1_L3_ISO = 150;
    public static final int DLNA_AVC_TS_MP_SD_AC3 = 151;
    public static final int DLNA_AVC_TS_MP_SD_AC3_T = 152;
    public static final int DLNA_AVC_TS_MP_SD_AC3_ISO = 153;
    public static final int DLNA_AVC_TS_MP_SD_AAC_LTP = 154;
    public static final int DLNA_AVC_TS_MP_SD_AAC_LTP_T = 155;
    public static final int DLNA_AVC_TS_MP_SD_AAC_LTP_ISO = 156;
    public static final int DLNA_AVC_TS_MP_SD_AAC_LTP_MULT5 = 157;
    public static final int DLNA_AVC_TS_MP_SD_AAC_LTP_MULT5_T = 158;
    public static final int DLNA_AVC_TS_MP_SD_AAC_LTP_MULT5_ISO = 159;
    public static final int DLNA_AVC_TS_MP_SD_AAC_LTP_MULT7 = 160;
    public static final int DLNA_AVC_TS_MP_SD_AAC_LTP_MULT7_T = 161;
    public static final int DLNA_AVC_TS_MP_SD_AAC_LTP_MULT7_ISO = 162;
    public static final int DLNA_AVC_TS_MP_SD_BSAC = 163;
    public static final int DLNA_AVC_TS_MP_SD_BSAC_T = 164;
    public static final int DLNA_AVC_TS_MP_SD_BSAC_ISO = 165;
    public static final int DLNA_AVC_MP4_MP_SD_AAC_MULT5 = 166;
    public static final int DLNA_AVC_MP4_MP_SD_HE_AAC_L2 = 167;
    public static final int DLNA_AVC_MP4_MP_SD_MPEG1_L3 = 168;
    public static final int DLNA_AVC_MP4_MP_SD_AC3 = 169;
    public static final int DLNA_AVC_MP4_MP_SD_AAC_LTP = 170;
    public static final int DLNA_AVC_MP4_MP_SD_AAC_LTP_MULT5 = 171;
    public static final int DLNA_AVC_MP4_MP_SD_AAC_LTP_MULT7 = 172;
    public static final int DLNA_AVC_MP4_MP_SD_ATRAC3PLUS = 173;
    public static final int DLNA_AVC_MP4_BL_L3L_SD_AAC = 174;
    public static final int DLNA_AVC_MP4_BL_L3L_SD_HEAAC = 175;
    public static final int DLNA_AVC_MP4_BL_L3_SD_AAC = 176;
    public static final int DLNA_AVC_MP4_MP_SD_BSAC = 177;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_MULT5 = 178;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_MULT5_T = 179;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_MULT5_ISO = 180;
    public static final int DLNA_AVC_TS_BL_CIF30_HEAAC_L2 = 181;
    public static final int DLNA_AVC_TS_BL_CIF30_HEAAC_L2_T = 182;
    public static final int DLNA_AVC_TS_BL_CIF30_HEAAC_L2_ISO = 183;
    public static final int DLNA_AVC_TS_BL_CIF30_MPEG1_L3 = 184;
    public static final int DLNA_AVC_TS_BL_CIF30_MPEG1_L3_T = 185;
    public static final int DLNA_AVC_TS_BL_CIF30_MPEG1_L3_ISO = 186;
    public static final int DLNA_AVC_TS_BL_CIF30_AC3 = 187;
    public static final int DLNA_AVC_TS_BL_CIF30_AC3_T = 188;
    public static final int DLNA_AVC_TS_BL_CIF30_AC3_ISO = 189;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_LTP = 190;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_LTP_T = 191;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_LTP_ISO = 192;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_LTP_MULT5 = 193;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_LTP_MULT5_T = 194;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_LTP_MULT5_ISO = 195;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_940 = 196;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_940_T = 197;
    public static final int DLNA_AVC_TS_BL_CIF30_AAC_940_ISO = 198;
    public static final int DLNA_AVC_MP4_BL_CIF30_AAC_MULT5 = 199;
    public static final int DLNA_AVC_MP4_BL_CIF30_HEAAC_L2 = 200;
    public static final int DLNA_AVC_MP4_BL_CIF30_MPEG1_L3 = 201;
    public static final int DLNA_AVC_MP4_BL_CIF30_AC3 = 202;
    public static final int DLNA_AVC_MP4_BL_CIF30_AAC_LTP = 203;
    public static final int DLNA_AVC_MP4_BL_CIF30_AAC_LTP_MULT5 = 204;
    public static final int DLNA_AVC_MP4_BL_L2_CIF30_AAC = 205;
    public static final int DLNA_AVC_MP4_BL_CIF30_BSAC = 206;
    public static final int DLNA_AVC_MP4_BL_CIF30_BSAC_MULT5 = 207;
    public static final int DLNA_AVC_MP4_BL_CIF30_AAC_912 = 208;
    public static final int DLNA_AVC_MP4_BL_CIF15_HEAAC = 209;
    public static final int DLNA_AVC_MP4_BL_CIF15_AMR = 210;
    public static final int DLNA_AVC_TS_MP_HD_AAC_MULT5 = 211;
    public static final int DLNA_AVC_TS_MP_HD_AAC_MULT5_T = 212;
    public static final int DLNA_AVC_TS_MP_HD_AAC_MULT5_ISO = 213;
    public static final int DLNA_AVC_TS_MP_HD_HEAAC_L2 = 214;
    public static final int DLNA_AVC_TS_MP_HD_HEAAC_L2_T = 215;
    public static final int DLNA_AVC_TS_MP_HD_HEAAC_L2_ISO = 216;
    public static final int DLNA_AVC_TS_MP_HD_MPEG1_L3 = 217;
    public static final int DLNA_AVC_TS_MP_HD_MPEG1_L3_T = 218;
    public static final int DLNA_AVC_TS_MP_HD_MPEG1_L3_ISO = 219;
    public static final int DLNA_AVC_TS_MP_HD_AC3 = 220;
    public static final int DLNA_AVC_TS_MP_HD_AC3_T = 221;
    public static final int DLNA_AVC_TS_MP_HD_AC3_ISO = 222;
    public static final int DLNA_AVC_TS_MP_HD_AAC = 223;
    public static final int DLNA_AVC_TS_MP_HD_AAC_T = 224;
    public static final int DLNA_AVC_TS_MP_HD_AAC_ISO = 225;
    public static final int DLNA_AVC_TS_MP_HD_AAC_LTP = 226;
    public static final int DLNA_AVC_TS_MP_HD_AAC_LTP_T = 227;
    public static final int DLNA_AVC_TS_MP_HD_AAC_LTP_ISO = 228;
    public static final int DLNA_AVC_TS_MP_HD_AAC_LTP_MULT5 = 229;
    public static final int DLNA_AVC_TS_MP_HD_AAC_LTP_MULT5_T = 230;
    public static final int DLNA_AVC_TS_MP_HD_AAC_LTP_MULT5_ISO = 231;
    public static final int DLNA_AVC_TS_MP_HD_AAC_LTP_MULT7 = 232;
    public static final int DLNA_AVC_TS_MP_HD_AAC_LTP_MULT7_T = 233;
    public static final int DLNA_AVC_TS_MP_HD_AAC_LTP_MULT7_ISO = 234;
    public static final int DLNA_AVC_TS_BL_CIF15_AAC = 235;
    public static final int DLNA_AVC_TS_BL_CIF15_AAC_T = 236;
    public static final int DLNA_AVC_TS_BL_CIF15_AAC_ISO = 237;
    public static final int DLNA_AVC_TS_BL_CIF15_AAC_540 = 238;
    public static final int DLNA_AVC_TS_BL_CIF15_AAC_540_T = 239;
    public static final int DLNA_AVC_TS_BL_CIF15_AAC_540_ISO = 240;
    public static final int DLNA_AVC_TS_BL_CIF15_AAC_LTP = 241;
    public static final int DLNA_AVC_TS_BL_CIF15_AAC_LTP_T = 242;
    public static final int DLNA_AVC_TS_BL_CIF15_AAC_LTP_ISO = 243;
    public static final int DLNA_AVC_TS_BL_CIF15_BSAC = 244;
    public static final int DLNA_AVC_TS_BL_CIF15_BSAC_T = 245;
    public static final int DLNA_AVC_TS_BL_CIF15_BSAC_ISO = 246;
    public static final int DLNA_AVC_MP4_BL_CIF15_AAC = 247;
    public static final int DLNA_AVC_MP4_BL_CIF15_AAC_520 = 248;
    public static final int DLNA_AVC_MP4_BL_CIF15_AAC_LTP = 249;
    public static final int DLNA_AVC_MP4_BL_CIF15_AAC_LTP_520 = 250;
    public static final int DLNA_AVC_MP4_BL_CIF15_BSAC = 251;
    public static final int DLNA_AVC_MP4_BL_L12_CIF15_HEAAC = 252;
    public static final int DLNA_AVC_MP4_BL_L1B_QCIF15_HEAAC = 253;
    public static final int DLNA_AVC_3GPP_BL_CIF30_AMR_WBPLUS = 254;
    public static final int DLNA_AVC_3GPP_BL_CIF15_AMR_WBPLUS = 255;
    public static final int DLNA_AVC_3GPP_BL_QCIF15_AAC = 256;
    public static final int DLNA_AVC_3GPP_BL_QCIF15_AAC_LTP = 257;
    public static final int DLNA_AVC_3GPP_BL_QCIF15_HEAAC = 258;
    public static final int DLNA_AVC_3GPP_BL_QCIF15_AMR_WBPLUS = 259;
    public static final int DLNA_AVC_3GPP_BL_QCIF15_AMR = 260;
    public static final int DLNA_WMVMED_BASE = 261;
    public static final int DLNA_WMVMED_FULL = 262;
    public static final int DLNA_WMVMED_PRO = 263;
    public static final int DLNA_WMVHIGH_FULL = 264;
    public static final int DLNA_WMVHIGH_PRO = 265;
    public static final int DLNA_WMVHM_BASE = 266;
    public static final int DLNA_WMVSPLL_BASE = 267;
    public static final int DLNA_WMVSPML_BASE = 268;
    public static final int DLNA_WMVSPML_MP3 = 269;

    /**
     * One more than the largest code defined here (273), so every code from 0 to 273 can index an
     * array of this length.
     */
    public static final int DLNA_NUMBER_MEDIA_PROFILES = 274;

    /**
     * Pixel limits for image classification: the ICO sizes are matched exactly, while the SM, MED
     * and LRG sizes act as inclusive upper bounds on width and height separately.
     */
    public static final int DLNA_JPEG_SM_WIDTH = 640;
    public static final int DLNA_JPEG_SM_HEIGHT = 480;
    public static final int DLNA_JPEG_MED_WIDTH = 1024;
    public static final int DLNA_JPEG_MED_HEIGHT = 768;
    public static final int DLNA_JPEG_LRG_WIDTH = 4096;
    public static final int DLNA_JPEG_LRG_HEIGHT = 4096;
    public static final int DLNA_JPEG_TN_WIDTH = 160;
    public static final int DLNA_JPEG_TN_HEIGHT = 160;
    public static final int DLNA_JPEG_SM_ICO_WIDTH = 48;
    public static final int DLNA_JPEG_SM_ICO_HEIGHT = 48;
    public static final int DLNA_JPEG_LRG_ICO_WIDTH = 120;
    public static final int DLNA_JPEG_LRG_ICO_HEIGHT = 120;
    public static final int DLNA_PNG_TN_WIDTH = 160;
    public static final int DLNA_PNG_TN_HEIGHT = 160;
    public static final int DLNA_PNG_SM_ICO_WIDTH = 48;
    public static final int DLNA_PNG_SM_ICO_HEIGHT = 48;
    public static final int DLNA_PNG_LRG_ICO_WIDTH = 120;
    public static final int DLNA_PNG_LRG_ICO_HEIGHT = 120;
    public static final int DLNA_PNG_LRG_WIDTH = 4096;
    public static final int DLNA_PNG_LRG_HEIGHT = 4096;

    /**
     * Expects the extension without a leading dot and compares it in lower case, so "JPG" and
     * "jpeg" both reach the JPEG rules, but ".jpg" falls through to UPNP_IMAGE. Every branch
     * assigns res, so the DLNA_INVALID_PROFILE starting value is never returned. Only a null
     * extension gives DLNA_UNKNOWN_MEDIA_PROFILE here; the helpers return it for bad dimensions.
     */
    public static int getImageProfile(String extension, int width, int height) {
        String ext = extension == null ? null : extension.toLowerCase();
        int res = DLNA_INVALID_PROFILE;
        if (ext == null) {
            res = DLNA_UNKNOWN_MEDIA_PROFILE;
        } else if (ext.equals("jpg") || ext.equals("jpeg")) {
            res = DlnaProfiles.getJPEGProfileName(width, height);
        } else if (ext.equals("png")) {
            res = DlnaProfiles.getPNGProfileName(width, height);
        } else if (ext.equals("gif")) {
            // GIF is classified by extension alone, with no size check.
            res = DlnaProfiles.DLNA_GIF_LRG;
        } else {
            res = DlnaProfiles.UPNP_IMAGE;
        }
        return res;
    }

    /**
     * Tests the exact icon sizes before the general size range, because 48x48 and 120x120 also fit
     * inside the 4096x4096 bound and would otherwise be classed as PNG_LRG. Example: 160x160
     * matches neither icon and is within 4096x4096, so it yields DLNA_PNG_LRG; 5000x100 or 0x0
     * yield DLNA_UNKNOWN_MEDIA_PROFILE.
     */
    private static int getPNGProfileName(int width, int height) {
        int ret;

        if ((width == DLNA_PNG_SM_ICO_WIDTH) && (height == DLNA_PNG_SM_ICO_HEIGHT)
                && (width > 0) && (height > 0)) {
            ret = DlnaProfiles.DLNA_PNG_SM_ICO;
        } else if ((width == DLNA_PNG_LRG_ICO_WIDTH) && (height == DLNA_PNG_LRG_ICO_HEIGHT)
                && (width > 0) && (height > 0)) {
            ret = DlnaProfiles.DLNA_PNG_LRG_ICO;
        } else if ((width <= DLNA_PNG_LRG_WIDTH) && (height <= DLNA_PNG_LRG_HEIGHT)
                && (width > 0) && (height > 0)) {
            ret = DlnaProfiles.DLNA_PNG_LRG;
        } else {
            ret = DLNA_UNKNOWN_MEDIA_PROFILE;
        }
        return ret;
    }

    /**
     * Checks run from the exact icon sizes to ever larger bounds, and the first match wins, so the
     * order decides the result. Width and height are tested separately. Example: 640x480 gives
     * JPEG_SM, 641x100 fails SM on width and gives JPEG_MED, 2000x1500 gives JPEG_LRG, and 5000x10
     * gives DLNA_UNKNOWN_MEDIA_PROFILE.
     */
    private static int getJPEGProfileName(int width, int height) {
        int ret;

        if ((width == DLNA_JPEG_SM_ICO_WIDTH) && (height == DLNA_JPEG_SM_ICO_HEIGHT)
                && (width > 0) && (height > 0)) {
            ret = DlnaProfiles.DLNA_JPEG_SM_ICO;
        } else if ((width == DLNA_JPEG_LRG_ICO_WIDTH) && (height == DLNA_JPEG_LRG_ICO_HEIGHT)
                && (width > 0) && (height > 0)) {
            ret = DlnaProfiles.DLNA_JPEG_LRG_ICO;
        } else if ((width <= DLNA_JPEG_SM_WIDTH) && (height <= DLNA_JPEG_SM_HEIGHT)
                && (width > 0) && (height > 0)) {
            ret = DlnaProfiles.DLNA_JPEG_SM;
        } else if ((width <= DLNA_JPEG_MED_WIDTH) && (height <= DLNA_JPEG_MED_HEIGHT)
                && (width > 0) && (height > 0)) {
            ret = DlnaProfiles.DLNA_JPEG_MED;
        } else if ((width <= DLNA_JPEG_LRG_WIDTH) && (height <= DLNA_JPEG_LRG_HEIGHT)
                && (width > 0) && (height > 0)) {
            ret = DlnaProfiles.DLNA_JPEG_LRG;
        }
        /*
         * Unknown dimensions (both 0) default to JPEG_LRG.
         */
        else if (width == 0 && height == 0) {
            // Only the exact pair 0x0 reaches this; one zero side with the other positive, such as
            // 0x100, fails every branch and returns DLNA_UNKNOWN_MEDIA_PROFILE.
            ret = DlnaProfiles.DLNA_JPEG_LRG;
        } else {
            ret = DLNA_UNKNOWN_MEDIA_PROFILE;
        }
        return ret;
    }

    /**
     * Catches every Exception, including the checked IOException from opening the file and any
     * runtime exception from reading a format key the track lacks. The caller always gets a code
     * and cannot tell a failed probe from a file that matched no profile, since both give 0.
     */
    public static final int getProfile(String filePath) {
        int ret;

        try {
            ret = _getProfile(filePath);
        } catch (Exception e1) {
            ret = DlnaProfiles.DLNA_DEFAULT_PROFILE;
        }

        return ret;
    }

    /**
     * Runs in two phases: first it gathers one audio and one video MediaFormat from the extractor,
     * then it applies the profile rules to them. When a file has several tracks of one kind, the
     * last one scanned overwrites the earlier ones, so only that track is classified. A file with
     * no audio track returns 0 even if it has video.
     */
    private static final int _getProfile(String filePath) throws IOException {
        boolean audio = false;
        boolean video = false;
        MediaFormat aformat = null;
        MediaFormat vformat = null;

        MediaExtractor extractor = new MediaExtractor();
        try {
            // Throws IOException for a path that cannot be opened; the finally block still
            // releases the extractor, and getProfile turns the exception into 0.
            extractor.setDataSource(filePath);
            int trackcount = extractor.getTrackCount();
            for (int i = 0; i < trackcount; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audio = true;
                    aformat = format;

                } else if (mime.startsWith("video/")) {
                    video = true;
                    vformat = format;
                }
            }
        } finally {
            // Released before the rules run; the later steps use only the MediaFormat objects
            // fetched inside the loop, not the extractor.
            extractor.release();
        }

        // Every rule below assigns ret only on a full match, so any path that fails its conditions
        // ends with 0.
        int ret = DlnaProfiles.DLNA_DEFAULT_PROFILE;

        if (audio) {
            String audio_mime = aformat.getString(MediaFormat.KEY_MIME);
            // MediaFormat.getInteger throws if the key is absent, so an audio track without
            // bitrate, sample rate or channel count aborts the probe and getProfile returns 0.
            int audio_bitrate = aformat.getInteger(MediaFormat.KEY_BIT_RATE);
            int audio_sample_rate = aformat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int audio_channel_count = aformat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Stays 0 for non-AAC tracks, so every later test for audio_aac_profile == 2 fails for
            // them. The value 2 matches MediaCodecInfo.CodecProfileLevel.AACObjectLC.
            int audio_aac_profile = 0;
            if (audio_mime.equals(DlnaProfiles.DLNA_CODEC_AAC)) {
                audio_aac_profile = aformat.getInteger(MediaFormat.KEY_AAC_PROFILE);
            }
            if (!video) {// only audio
                // Needs both the MPEG audio MIME type and a lower-case ".mp3" suffix; "song.MP3"
                // fails here and, with no other branch matching, returns 0.
                if (audio_mime.equals(DlnaProfiles.DLNA_CODEC_MP3) && filePath.endsWith(".mp3")) {
                    ret = DlnaProfiles.DLNA_MP3;
                } else if (audio_mime.equals(DlnaProfiles.DLNA_CODEC_AAC)
                        && audio_aac_profile == 2 && audio_bitrate <= (320 * 1024)
                        && audio_sample_rate <= 48000 && audio_channel_count <= 2) {
                    if ((filePath.endsWith(".mp4") || filePath.endsWith(".m4a"))) {
                        ret = DlnaProfiles.DLNA_AAC_ISO_320;
                    } else if (filePath.endsWith(".3gp") || filePath.endsWith(".3ga")) {
                        ret = DlnaProfiles.DLNA_AAC_ISO_320_3GPP;
                    }
                }
                // ASF/WMA audio is identified by the file suffix
                else if (filePath.endsWith(".asf")
                        || filePath.endsWith(".wma")) {
                    if (audio_bitrate < 192999) {
                        ret = DlnaProfiles.DLNA_WMABASE;
                    } else if (audio_bitrate < 394240) {
                        ret = DlnaProfiles.DLNA_WMAFULL;
                    }
                }
            } else {// audio + video
                // Video bitrate, width and height are read unconditionally, so a video track
                // missing any of them makes the whole probe return 0.
                String video_mime = vformat.getString(MediaFormat.KEY_MIME);
                int video_bitrate = vformat.getInteger(MediaFormat.KEY_BIT_RATE);
                int video_width = vformat.getInteger(MediaFormat.KEY_WIDTH);
                int video_height = vformat.getInteger(MediaFormat.KEY_HEIGHT);
                // H.264 with AAC LC in a small frame: video up to 384*1024 = 393216 bit/s at no
                // more than 352x288, audio up to 128*1024 = 131072 bit/s, combined up to 520*1024
                // = 532480. The suffix test accepts ".mp4", ".MP4" and ".3gp" but not ".3GP".
                // Example: 352x288 at 300000 bit/s with 96000 bit/s AAC in clip.mp4 gives
                // AVC_MP4_BL_CIF15_AAC_520.
                if (video_mime.equals(DlnaProfiles.DLNA_CODEC_H264)
                        && video_bitrate <= (384 * 1024) && video_width <= 352
                        && video_height <= 288 && audio_mime.equals(DlnaProfiles.DLNA_CODEC_AAC)
                        && audio_aac_profile == 2 && audio_bitrate <= (128 * 1024)
                        && (video_bitrate + audio_bitrate) <= (520 * 1024)
                        && (filePath.endsWith(".mp4") || filePath.endsWith(".3gp")
                                || filePath.endsWith(".MP4"))) {
                    ret = DlnaProfiles.DLNA_AVC_MP4_BL_CIF15_AAC_520;
                }

                else if (filePath.endsWith(".asf")
                        || filePath.endsWith(".wmv")) {
                    int video_compression_id = 0;
                    // A missing compression id leaves 0, which never equals
                    // DLNA_CODEC_ASFVIDEO_WMV3, so such a track returns 0 without reading the
                    // other WMV keys.
                    if (vformat.containsKey(DLNA_WMV_COMPRESSION_ID_KEY)) {
                        video_compression_id = vformat.getInteger(DLNA_WMV_COMPRESSION_ID_KEY);
                    }

                    if (video_compression_id == DLNA_CODEC_ASFVIDEO_WMV3) {

                        // Frame rate and wmv-profile are required at this point; if either is
                        // missing the exception ends the probe with 0.
                        int video_frame_rate = vformat.getInteger(MediaFormat.KEY_FRAME_RATE);
                        int video_wmv_profile = vformat.getInteger(DLNA_WMV_PROFILE_KEY);
                        int video_is_interlaced = 0;
                        if (vformat.containsKey(DLNA_WMV_IS_INTERLACED)) {
                            video_is_interlaced = vformat.getInteger(DLNA_WMV_IS_INTERLACED);
                        }

                        // Base tier: audio must be below 192999 bit/s and at most 48 kHz. Within
                        // it the sub-rules are tried from the smallest envelope upward, and the
                        // first match wins.
                        if ((audio_bitrate < 192999)
                                && (audio_sample_rate <= 48000)) {

                            // Simple profile at 15 fps or less, 96*1024 = 98304 bit/s or less, and
                            // at most 176x144.
                            if ((video_wmv_profile == DlnaProfiles.DLNA_WMV_PROFILE_SIMPLE)
                                    && (video_frame_rate <= 15) && (video_bitrate <= 96 * 1024)
                                    && (video_width <= 176) && (video_height <= 144)) {
                                ret = DlnaProfiles.DLNA_WMVSPLL_BASE;
                            } else if ((video_wmv_profile == DlnaProfiles.DLNA_WMV_PROFILE_SIMPLE)
                                    && (video_bitrate <= 384 * 1024)
                                    && (((video_frame_rate <= 30) && (video_width <= 240) && (video_height <= 176)) || ((video_frame_rate <= 15)
                                            && (video_width <= 352) && (video_height <= 288)))) {
                                ret = DlnaProfiles.DLNA_WMVSPML_BASE;
                            } else if ((video_wmv_profile == DlnaProfiles.DLNA_WMV_PROFILE_MAIN)
                                    && (video_bitrate <= 10240 * 1024) && (video_is_interlaced == 0)
                                    && (((video_frame_rate <= 30) && (video_width <= 720) && (video_height <= 480)) || ((video_frame_rate <= 26)
                                            && (video_width <= 720) && (video_height <= 576)))) {
                                ret = DlnaProfiles.DLNA_WMVMED_BASE;
                            }
                        }

                        // Only considered when no base profile matched above
                        if ((ret == DlnaProfiles.DLNA_DEFAULT_PROFILE)
                                && (audio_bitrate < 394240)
                                && (audio_sample_rate <= 48000)) {
                            // Uses the same video envelope as WMVMED_BASE, so it catches
                            // Main-profile files whose only failure in the base tier was audio
                            // between 192999 and 394239 bit/s.
                            if ((video_wmv_profile == DlnaProfiles.DLNA_WMV_PROFILE_MAIN)
                                    && (video_bitrate <= 10240 * 1024) && (video_is_interlaced == 0)
                                    && (((video_frame_rate <= 30) && (video_width <= 720) && (video_height <= 480)) || ((video_frame_rate <= 26)
                                            && (video_width <= 720) && (video_height <= 576)))) {
                                ret = DlnaProfiles.DLNA_WMVMED_FULL;
                            } else if ((video_wmv_profile == DlnaProfiles.DLNA_WMV_PROFILE_MAIN)
                                    && (video_bitrate <= 20480 * 1024) && (video_is_interlaced == 0)
                                    && (video_width <= 1920) && (video_height <= 1080)) {
                                ret = DlnaProfiles.DLNA_WMVHIGH_FULL;

                            }
                        }
                    }
                }
            }
        }

        // Holds 0 unless exactly one of the rules above matched in full.
        return ret;
    }
}
