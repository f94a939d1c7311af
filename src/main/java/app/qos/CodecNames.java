/*
 * Maps a numeric codec id (1 to 8) and a level or profile code to a readable constant name such as
 * "AVCLevel31" or "HEVCProfileMain10". Each method switches on the codec, then runs a chain of
 * ternaries that compares the code with each known value. Any pair that matches nothing, including
 * a codec outside 1 to 8, returns UNKNOWN_LEVEL or UNKNOWN_PROFILE. The class keeps no state, so
 * both methods can be called in any order.
 */
package app.qos;

public final class CodecNames {
    /**
     * Both unknown constants are assigned the same string in the static block, so callers cannot
     * tell an unknown level from an unknown profile by value alone.
     */
    public static final String UNKNOWN_LEVEL;
    public static final String UNKNOWN_PROFILE;

    /**
     * Returns the level name for the given codec. Most codecs use single-bit flag codes, but MPEG2
     * (codec 6) uses sequential codes starting at 0.
     */
    public static String getLevelName(int codec, int level) {
        switch (codec) {
            case 1:
                // Read each chain from both ends: the first condition pairs with the last string,
                // the second with the second-to-last, and so on. For example, codec 1 with level 2
                // fails "level != 1", matches "level != 2", and returns "AVCLevel1b".
                return level != 1 ? level != 2 ? level != 4 ? level != 8 ? level != 16 ? level != 32 ? level != 64 ? level != 128 ? level != 256 ? level != 512 ? level != 1024 ? level != 2048 ? level != 4096 ? level != 8192 ? level != 16384 ? level != 32768 ? level != 65536 ? UNKNOWN_LEVEL : "AVCLevel52" : "AVCLevel51" : "AVCLevel5" : "AVCLevel42" : "AVCLevel41" : "AVCLevel4" : "AVCLevel32" : "AVCLevel31" : "AVCLevel3" : "AVCLevel22" : "AVCLevel21" : "AVCLevel2" : "AVCLevel13" : "AVCLevel12" : "AVCLevel11" : "AVCLevel1b" : "AVCLevel1";
            case 2:
                return level != 1 ? level != 2 ? level != 4 ? level != 8 ? level != 16 ? level != 32 ? level != 64 ? level != 128 ? UNKNOWN_LEVEL : "H263Level70" : "H263Level60" : "H263Level50" : "H263Level45" : "H263Level40" : "H263Level30" : "H263Level20" : "H263Level10";
            case 3:
                return level != 1 ? level != 2 ? level != 4 ? level != 8 ? level != 16 ? level != 24 ? level != 32 ? level != 64 ? level != 128 ? level != 256 ? UNKNOWN_LEVEL : "MPEG4Level6" : "MPEG4Level5" : "MPEG4Level4a" : "MPEG4Level4" : "MPEG4Level3b" : "MPEG4Level3" : "MPEG4Level2" : "MPEG4Level1" : "MPEG4Level0b" : "MPEG4Level0";
            case 4:
                return level != 1 ? level != 2 ? level != 4 ? level != 8 ? UNKNOWN_LEVEL : "VP8Level_Version3" : "VP8Level_Version2" : "VP8Level_Version1" : "VP8Level_Version0";
            case 5:
                return level != 1 ? level != 2 ? level != 4 ? level != 8 ? level != 16 ? level != 32 ? level != 64 ? level != 128 ? level != 256 ? level != 512 ? level != 1024 ? level != 2048 ? level != 4096 ? level != 8192 ? UNKNOWN_LEVEL : "VP9Level62" : "VP9Level61" : "VP9Level6" : "VP9Level52" : "VP9Level51" : "VP9Level5" : "VP9Level41" : "VP9Level4" : "VP9Level31" : "VP9Level3" : "VP9Level21" : "VP9Level2" : "VP9Level11" : "VP9Level1";
            case 6:
                // MPEG2 levels are compared against 0 to 4 rather than powers of two, so level 0
                // returns "MPEG2LevelLL".
                return level != 0 ? level != 1 ? level != 2 ? level != 3 ? level != 4 ? UNKNOWN_LEVEL : "MPEG2LevelHP" : "MPEG2LevelHL" : "MPEG2LevelH14" : "MPEG2LevelML" : "MPEG2LevelLL";
            case 7:
                // HEVC codes alternate between main and high tier for each level: 1 gives
                // MainTierLevel1, 2 gives HighTierLevel1, 4 gives MainTierLevel2, and so on up to
                // 33554432 for HighTierLevel62.
                return level != 1 ? level != 2 ? level != 4 ? level != 8 ? level != 16 ? level != 32 ? level != 64 ? level != 128 ? level != 256 ? level != 512 ? level != 1024 ? level != 2048 ? level != 4096 ? level != 8192 ? level != 16384 ? level != 32768 ? level != 65536 ? level != 131072 ? level != 262144 ? level != 524288 ? level != 1048576 ? level != 2097152 ? level != 4194304 ? level != 8388608 ? level != 16777216 ? level != 33554432 ? UNKNOWN_LEVEL : "HEVCHighTierLevel62" : "HEVCMainTierLevel62" : "HEVCHighTierLevel61" : "HEVCMainTierLevel61" : "HEVCHighTierLevel6" : "HEVCMainTierLevel6" : "HEVCHighTierLevel52" : "HEVCMainTierLevel52" : "HEVCHighTierLevel51" : "HEVCMainTierLevel51" : "HEVCHighTierLevel5" : "HEVCMainTierLevel5" : "HEVCHighTierLevel41" : "HEVCMainTierLevel41" : "HEVCHighTierLevel4" : "HEVCMainTierLevel4" : "HEVCHighTierLevel31" : "HEVCMainTierLevel31" : "HEVCHighTierLevel3" : "HEVCMainTierLevel3" : "HEVCHighTierLevel21" : "HEVCMainTierLevel21" : "HEVCHighTierLevel2" : "HEVCMainTierLevel2" : "HEVCHighTierLevel1" : "HEVCMainTierLevel1";
            case 8:
                return level != 1 ? level != 2 ? level != 4 ? level != 8 ? level != 16 ? level != 32 ? level != 64 ? level != 128 ? level != 256 ? UNKNOWN_LEVEL : "DolbyVisionLevelUhd60" : "DolbyVisionLevelUhd48" : "DolbyVisionLevelUhd30" : "DolbyVisionLevelUhd24" : "DolbyVisionLevelFhd60" : "DolbyVisionLevelFhd30" : "DolbyVisionLevelFhd24" : "DolbyVisionLevelHd30" : "DolbyVisionLevelHd24";
            // Codec ids outside 1 to 8 never reach a level comparison.
            default:
                return UNKNOWN_LEVEL;
        }
    }

    /**
     * Returns the profile name for the given codec, using the same end-to-end pairing of
     * conditions and strings as getLevelName.
     */
    public static String getProfileName(int codec, int profile) {
        switch (codec) {
            case 1:
                // The two constrained AVC profiles sit far above the other AVC values: 65536 gives
                // ConstrainedBaseline and 524288 gives ConstrainedHigh.
                return profile != 1 ? profile != 2 ? profile != 4 ? profile != 8 ? profile != 16 ? profile != 32 ? profile != 64 ? profile != 65536 ? profile != 524288 ? UNKNOWN_PROFILE : "AVCProfileConstrainedHigh" : "AVCProfileConstrainedBaseline" : "AVCProfileHigh444" : "AVCProfileHigh422" : "AVCProfileHigh10" : "AVCProfileHigh" : "AVCProfileExtended" : "AVCProfileMain" : "AVCProfileBaseline";
            case 2:
                return profile != 1 ? profile != 2 ? profile != 4 ? profile != 8 ? profile != 16 ? profile != 32 ? profile != 64 ? profile != 128 ? profile != 256 ? UNKNOWN_PROFILE : "H263ProfileHighLatency" : "H263ProfileInterlace" : "H263ProfileInternet" : "H263ProfileHighCompression" : "H263ProfileISWV3" : "H263ProfileISWV2" : "H263ProfileBackwardCompatible" : "H263ProfileH320Coding" : "H263ProfileBaseline";
            case 3:
                return profile != 1 ? profile != 2 ? profile != 4 ? profile != 8 ? profile != 32 ? profile != 64 ? profile != 128 ? profile != 256 ? profile != 512 ? profile != 1024 ? profile != 2048 ? profile != 4096 ? profile != 8192 ? profile != 16384 ? profile != 32768 ? UNKNOWN_PROFILE : "MPEG4ProfileAdvancedSimple" : "MPEG4ProfileAdvancedScalable" : "MPEG4ProfileAdvancedCore" : "MPEG4ProfileAdvancedCoding" : "MPEG4ProfileCoreScalable" : "MPEG4ProfileAdvancedRealTime" : "MPEG4ProfileHybrid" : "MPEG4ProfileBasicAnimated" : "MPEG4ProfileSimpleFBA" : "MPEG4ProfileSimpleFace" : "MPEG4ProfileScalableTexture" : "MPEG4ProfileMain" : "MPEG4ProfileCore" : "MPEG4ProfileSimpleScalable" : "MPEG4ProfileSimple";
            case 4:
                // VP8 has a single recognised profile, code 1; every other code returns
                // UNKNOWN_PROFILE.
                return profile != 1 ? UNKNOWN_PROFILE : "VP8ProfileMain";
            case 5:
                // The VP9 HDR variants use 4096 and 8192 instead of continuing after 8.
                return profile != 1 ? profile != 2 ? profile != 4 ? profile != 8 ? profile != 4096 ? profile != 8192 ? UNKNOWN_PROFILE : "VP9Profile3HDR" : "VP9Profile2HDR" : "VP9Profile3" : "VP9Profile2" : "VP9Profile1" : "VP9Profile0";
            case 6:
                // As with its levels, MPEG2 profiles use codes 0 to 5, so 0 gives
                // "MPEG2ProfileSimple".
                return profile != 0 ? profile != 1 ? profile != 2 ? profile != 3 ? profile != 4 ? profile != 5 ? UNKNOWN_PROFILE : "MPEG2ProfileHigh" : "MPEG2ProfileSpatial" : "MPEG2ProfileSNR" : "MPEG2Profile422" : "MPEG2ProfileMain" : "MPEG2ProfileSimple";
            case 7:
                // HEVC code 4096 maps to the Main10 HDR10 profile, after the three low-bit
                // profiles.
                return profile != 1 ? profile != 2 ? profile != 4 ? profile != 4096 ? UNKNOWN_PROFILE : "HEVCProfileMain10HDR10" : "HEVCProfileMainStill" : "HEVCProfileMain10" : "HEVCProfileMain";
            case 8:
                return profile != 1 ? profile != 2 ? profile != 4 ? profile != 8 ? profile != 16 ? profile != 32 ? profile != 64 ? profile != 128 ? profile != 256 ? profile != 512 ? UNKNOWN_PROFILE : "DolbyVisionProfileDvavSe" : "DolbyVisionProfileDvheSt" : "DolbyVisionProfileDvheDtb" : "DolbyVisionProfileDvheDth" : "DolbyVisionProfileDvheStn" : "DolbyVisionProfileDvheDtr" : "DolbyVisionProfileDvheDen" : "DolbyVisionProfileDvheDer" : "DolbyVisionProfileDvavPen" : "DolbyVisionProfileDvavPer";
            default:
                return UNKNOWN_PROFILE;
        }
    }

    static {
        // Both sentinels are set here to one shared string.
        UNKNOWN_PROFILE = "-32768";
        UNKNOWN_LEVEL = "-32768";
    }
}
