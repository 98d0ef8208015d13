/*
 * Compares protocol info entries that DlnaProtocolInfo parses from resources against renderer or
 * peer entries, and picks a thumbnail resource. isProtocolInfoMatch is the shared test behind
 * getPlayableResources and hasMatchProtocolInfo. It looks only at transfer protocol and content
 * format, and STR_ASTERIK on either side accepts any value.
 */
package com.motorola.android.dlna.utility;

import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpProtocolInfo;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;

import java.util.ArrayList;

public final class DlnaUtility {
    public static final boolean CHECK4THFIELD = false;

    private static final String JPEGTHUMBNAIL = "JPEG_TN";

    private static final String PNGTHUMBNAIL = "PNG_TN";

    public static DlnaAvcpResourceProperties[] getPlayableResources(DlnaAvcpResourceProperties[] resList,
            DlnaAvcpProtocolInfo[] rendererInfoList) {
        DlnaAvcpResourceProperties[] res = null;
        // Returns null, not an empty array, when either list is empty. When both lists have
        // entries but nothing matches, the result is an empty array.
        if (resList.length == 0 || rendererInfoList.length == 0) {
            res = null;
        } else {
            ArrayList<DlnaAvcpResourceProperties> list = new ArrayList<DlnaAvcpResourceProperties>();
            for (int i = 0; i < resList.length; i++) {
                DlnaAvcpProtocolInfo serverProtocolInfo = DlnaProtocolInfo.parseProtocolInfo(resList[i].protocolInfo());

                // A resource is added once for each renderer entry it matches, so a resource
                // matching two entries appears twice in the result, in resource order.
                for (int j = 0; j < rendererInfoList.length; j++) {
                    if (isProtocolInfoMatch(serverProtocolInfo, rendererInfoList[j])) {
                        list.add(resList[i]);
                    }
                }
            }
            res = list.toArray(new DlnaAvcpResourceProperties[list.size()]);
        }

        return res;
    }

    public static DlnaAvcpResourceProperties getThumbnailResource(DlnaAvcpResourceProperties[] resList) {
        DlnaAvcpResourceProperties res = null;
        if (resList.length == 0) {
            res = null;
        } else {
            // Returns the first resource whose orgPN equals JPEG_TN or PNG_TN exactly,
            // case-sensitively; null when none does.
            for (int i = 0; i < resList.length; i++) {
                DlnaAvcpProtocolInfo protocolInfo = DlnaProtocolInfo.parseProtocolInfo(resList[i].protocolInfo());
                if (protocolInfo.orgPN().equals(JPEGTHUMBNAIL) || protocolInfo.orgPN().equals(PNGTHUMBNAIL)) {
                    res = resList[i];
                    break;
                }
            }
        }

        return res;
    }

    public static boolean hasMatchProtocolInfo(DlnaAvcpProtocolInfo[] aInfoList, DlnaAvcpProtocolInfo[] bInfoList) {
        boolean ret = false;
        if (aInfoList.length == 0 || bInfoList.length == 0) {
            ret = false;
        } else {
            // Stops at the first matching pair, and the flag check also ends the outer loop.
            for (int i = 0; i < aInfoList.length; i++) {
                for (int j = 0; j < bInfoList.length; j++) {
                    if (isProtocolInfoMatch(aInfoList[i], bInfoList[j])) {
                        ret = true;
                        break;
                    }
                }
                if (ret) {
                    break;
                }
            }
        }

        return ret;
    }

    public static boolean isProtocolInfoMatch(DlnaAvcpProtocolInfo aInfo, DlnaAvcpProtocolInfo bInfo) {
        boolean ret = false;

        // Both fields must pass, each by a wildcard on either side or by exact, case-sensitive
        // equality. All later protocol info fields are ignored, so entries differing only there
        // still match.
        if (aInfo.transferProtocol().equals(DlnaProtocolInfo.STR_ASTERIK) || bInfo.transferProtocol().equals(
                DlnaProtocolInfo.STR_ASTERIK) || aInfo.transferProtocol().equals(bInfo.transferProtocol())) {
            if (aInfo.contentFormat().equals(DlnaProtocolInfo.STR_ASTERIK)
                    || bInfo.contentFormat().equals(DlnaProtocolInfo.STR_ASTERIK)
                    || aInfo.contentFormat().equals(bInfo.contentFormat())) {
                ret = true;
            }
        }

        return ret;
    }

}
