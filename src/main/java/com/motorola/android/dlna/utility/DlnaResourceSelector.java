/*
 * Picks one resource from a media item's resource list for playback on a remote renderer, judged
 * by the transfer protocol, DLNA flags and content format that DlnaProtocolInfo parses from each
 * resource's protocol info string. getReferenceResource dispatches on the reference mode.
 * getRemotePlayableResource keeps HTTP resources and returns early when one qualifies outright;
 * otherwise it passes a type-matched or fallback list to getBestQualityResource. That scan keeps a
 * running best and uses the challenger's media class to choose the compare method, where each
 * compare answers 1, 0 or -1 from its first argument's side.
 */
package com.motorola.android.dlna.utility;

import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpProtocolInfo;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;

import java.util.ArrayList;

public final class DlnaResourceSelector {

    private final static String AUDIO = "audio";

    private final static String IMAGE = "image";

    public static final int REFERENCE_DOWNLOAD = 0;

    public static final int REFERENCE_LOCALPLAY = 2;

    public static final int REFERENCE_REMOTEPLAY = 1;

    private final static String VIDEO = "video";

    // Resource types as returned by getResourceType: 1 image, 2 audio, 3 video, 11 unknown
    private static int compareAudioQuality(DlnaAvcpResourceProperties res1, DlnaAvcpResourceProperties res2) {
        // Starts at -1, so res1 loses unless a test below says otherwise. The guard only admits
        // res2 of image or audio type (1 or 2). The keys are bit rate, then sample frequency, then
        // channel count, and each is consulted only when the one before ties; a full tie gives 0.
        // Example: both at 128000 bps, 44100 vs 48000 Hz gives -1.
        int ret = -1;
        if (getResourceType(res2) <= 2) {
            if (res1.bitRate() > res2.bitRate()) {
                ret = 1;
            } else if (res1.bitRate() >= res2.bitRate()) {
                if (res1.sampleFrequency() > res2.sampleFrequency()) {
                    ret = 1;
                } else if (res1.sampleFrequency() >= res2.sampleFrequency()) {
                    if (res1.NRAudioChannels() > res2.NRAudioChannels()) {
                        ret = 1;
                    } else if (res1.NRAudioChannels() >= res2.NRAudioChannels()) {
                        ret = 0;
                    }
                }
            }
        }

        return ret;
    }

    private static int compareImageQuality(DlnaAvcpResourceProperties res1, DlnaAvcpResourceProperties res2) {
        // Returns -1 at once when res2 is audio, video or unknown (type above 1). Otherwise a
        // resource with an empty resolution ranks below one that has it, and two empty ones tie at
        // 0.
        int ret = 0;
        if (getResourceType(res2) > 1) {
            ret = -1;
        } else if (res1.resolution().length() == 0 && res2.resolution().length() != 0) {
            ret = -1;
        } else if (res1.resolution().length() != 0 && res2.resolution().length() == 0) {
            ret = 1;
        } else if (res1.resolution().length() != 0 || res2.resolution().length() != 0) {

            // Each side is split at its first 'x', or failing that its first 'X'. With no
            // separator, or one at position 0, that side stays 0 by 0, so its area is 0. Example:
            // 640x480 against 1280x720 gives areas 307200 and 921600, so -1. A side that is not a
            // plain integer makes Integer.valueOf throw NumberFormatException.
            int width1 = 0, height1 = 0, width2 = 0, height2 = 0;
            int index = res1.resolution().indexOf("x");
            if (index < 0) {
                index = res1.resolution().indexOf("X");
            }
            if (index > 0) {
                width1 = Integer.valueOf(res1.resolution().substring(0, index));
                height1 = Integer.valueOf(res1.resolution().substring(index + 1, res1.resolution().length()));
            }

            index = res2.resolution().indexOf("x");
            if (index < 0) {
                index = res2.resolution().indexOf("X");
            }
            if (index > 0) {
                width2 = Integer.valueOf(res2.resolution().substring(0, index));
                height2 = Integer.valueOf(res2.resolution().substring(index + 1, res2.resolution().length()));
            }
            // Only pixel area counts, so 800x600 and 600x800 tie at 0.
            if (width1 * height1 < width2 * height2) {
                ret = -1;
            } else if (width1 * height1 > width2 * height2) {
                ret = 1;
            }

        }

        return ret;
    }

    private static int compareVideoQuality(DlnaAvcpResourceProperties res1, DlnaAvcpResourceProperties res2) {
        // Only bit rate is compared, and equal rates give 0, so the caller keeps the earlier
        // resource. A res2 of unknown type (11) leaves -1.
        int ret = -1;
        if (getResourceType(res2) <= 3) {
            if (res1.bitRate() > res2.bitRate()) {
                ret = 1;
            } else if (res1.bitRate() >= res2.bitRate()) {
                if (res1.bitRate() == res2.bitRate()) {
                    ret = 0;
                }
            }
        }

        return ret;
    }

    private static DlnaAvcpResourceProperties getBestQualityResource(ArrayList<DlnaAvcpResourceProperties> list) {
        DlnaAvcpResourceProperties res = null;

        if (list.size() == 0) {
            res = null;
        } else {
            // The first entry is the starting candidate whatever its type. A later entry replaces
            // it only when strictly better under the rule for that entry's own type, so ties keep
            // the earlier one. Entries of unknown type (11) never replace the candidate, and an
            // empty list yields null.
            res = list.get(0);
            for (int i = 1; i < list.size(); i++) {
                if (getResourceType(list.get(i)) == 3) {
                    if (compareVideoQuality(res, list.get(i)) < 0) {
                        res = list.get(i);
                    }
                } else if (getResourceType(list.get(i)) == 2) {
                    if (compareAudioQuality(res, list.get(i)) < 0) {
                        res = list.get(i);
                    }
                } else if (getResourceType(list.get(i)) == 1) {
                    if (compareImageQuality(res, list.get(i)) < 0) {
                        res = list.get(i);
                    }

                }
            }
        }
        return res;
    }

    public static DlnaAvcpResourceProperties getReferenceResource(int type, DlnaAvcpResourceProperties[] resList, int reference) {
        DlnaAvcpResourceProperties res = null;
        // Only REFERENCE_REMOTEPLAY produces a resource; REFERENCE_LOCALPLAY, REFERENCE_DOWNLOAD
        // and any other value return null.
        switch (reference) {
        case REFERENCE_REMOTEPLAY:
            res = getRemotePlayableResource(type, resList);
            break;
        case REFERENCE_LOCALPLAY:
            break;
        case REFERENCE_DOWNLOAD:
            break;
        }
        return res;
    }

    private static DlnaAvcpResourceProperties getRemotePlayableResource(int type, DlnaAvcpResourceProperties[] resList) {
        DlnaAvcpResourceProperties res = null;

        if (resList.length == 0) {
            res = null;
        } else {
            ArrayList<DlnaAvcpResourceProperties> list = new ArrayList<DlnaAvcpResourceProperties>();
            ArrayList<DlnaAvcpResourceProperties> bestList = new ArrayList<DlnaAvcpResourceProperties>();
            ArrayList<DlnaAvcpResourceProperties> normalList = new ArrayList<DlnaAvcpResourceProperties>();

            // Only resources whose transfer protocol equals STR_HTTP are kept. The first HTTP
            // resource in array order for which isDlnaCompliant is true and ciFlag is false is
            // returned at once, skipping the type and quality steps.
            for (int i = 0; i < resList.length; i++) {
                DlnaAvcpProtocolInfo protocolInfo = DlnaProtocolInfo.parseProtocolInfo(resList[i].protocolInfo());
                if (protocolInfo.transferProtocol().equals(DlnaProtocolInfo.STR_HTTP)) {
                    list.add(resList[i]);
                    if (protocolInfo.isDlnaCompliant() && !protocolInfo.ciFlag()) {
                        return resList[i];
                    }
                }
            }

            if (list.size() == 0) {
                res = null;
            } else {
                // Splits the HTTP resources by whether their media class equals the requested
                // type. A requested type of 11 matches resources with an unrecognized content
                // format.
                for (int i = 0; i < list.size(); i++) {
                    if (getResourceType(list.get(i)) == type) {
                        bestList.add(list.get(i));
                    } else {
                        normalList.add(list.get(i));
                    }
                }
                // Return the best Quality Resource with the same type resource
                if (bestList.size() != 0) {
                    res = getBestQualityResource(bestList);

                    // Return the best Quality Resource among all resources
                } else if (normalList.size() != 0) {
                    res = getBestQualityResource(normalList);
                } else {
                    res = null;
                }

            }

        }

        return res;
    }

    /**
     * Classifies by a case-sensitive prefix of the content format (third protocol info field): 1
     * image, 2 audio, 3 video, 11 anything else.
     */
    private static int getResourceType(DlnaAvcpResourceProperties res) {
        DlnaAvcpProtocolInfo protocolInfo = DlnaProtocolInfo.parseProtocolInfo(res.protocolInfo());
        if (protocolInfo.contentFormat().startsWith(IMAGE)) {
            return 1;
        } else if (protocolInfo.contentFormat().startsWith(AUDIO)) {
            return 2;
        } else if (protocolInfo.contentFormat().startsWith(VIDEO)) {
            return 3;
        } else {
            return 11;
        }
    }
}
