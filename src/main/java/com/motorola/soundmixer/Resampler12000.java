/*
 * Supplies the interpolation table for BaseUpsampler. It holds a cycle of 147 output values in
 * which 40 rows carry an input step of 1, so 40 input frames become 147 output frames.
 */
package com.motorola.soundmixer;

class Resampler12000 extends BaseUpsampler {

	private final static int DST_BLOCK_SIZE = 147;
	/**
	 * Coefficients are fractions of 65536.
	 */
	private final static int BLOCK_DATA_SHIFT = 16;

	/**
	 * Each row's coefficient is the previous one plus 17832, about 40/147 of 65536, less 65536
	 * when the row before carried step 1. E.g. 53498 + 17832 = 71330, and minus 65536 that gives
	 * 5794, stored here as 5795.
	 */
	private final static int[][] BLOCK_DATA = {
			//offset, coeff
			{0,0},
			{0,17832},
			{0,35665},
			{1,53498},
			{0,5795},
			{0,23628},
			{0,41461},
			{1,59294},

			{0,11591},
			{0,29424},
			{0,47257},
			{1,65090},
			{0,17387},
			{0,35220},
			{1,53052},
			{0,5349},

			{0,23182},
			{0,41015},
			{1,58848},
			{0,11145},
			{0,28978},
			{0,46811},
			{1,64644},
			{0,16941},

			{0,34774},
			{1,52607},
			{0,4904},
			{0,22736},
			{0,40569},
			{1,58402},
			{0,10699},
			{0,28532},

			{0,46365},
			{1,64198},
			{0,16495},
			{0,34328},
			{1,52161},
			{0,4458},
			{0,22291},
			{0,40124},

			{1,57957},
			{0,10253},
			{0,28086},
			{0,45919},
			{1,63752},
			{0,16049},
			{0,33882},
			{1,51715},

			{0,4012},
			{0,21845},
			{0,39678},
			{1,57511},
			{0,9808},
			{0,27641},
			{0,45473},
			{1,63306},

			{0,15603},
			{0,33436},
			{1,51269},
			{0,3566},
			{0,21399},
			{0,39232},
			{1,57065},
			{0,9362},

			{0,27195},
			{0,45028},
			{1,62861},
			{0,15157},
			{0,32990},
			{1,50823},
			{0,3120},
			{0,20953},

			{0,38786},
			{1,56619},
			{0,8916},
			{0,26749},
			{0,44582},
			{1,62415},
			{0,14712},
			{0,32545},

			{1,50378},
			{0,2674},
			{0,20507},
			{0,38340},
			{1,56173},
			{0,8470},
			{0,26303},
			{0,44136},

			{1,61969},
			{0,14266},
			{0,32099},
			{1,49932},
			{0,2229},
			{0,20062},
			{0,37894},
			{1,55727},

			{0,8024},
			{0,25857},
			{0,43690},
			{1,61523},
			{0,13820},
			{0,31653},
			{1,49486},
			{0,1783},

			{0,19616},
			{0,37449},
			{1,55282},
			{0,7578},
			{0,25411},
			{0,43244},
			{1,61077},
			{0,13374},

			{0,31207},
			{1,49040},
			{0,1337},
			{0,19170},
			{0,37003},
			{1,54836},
			{0,7133},
			{0,24966},

			{0,42799},
			{1,60631},
			{0,12928},
			{0,30761},
			{1,48594},
			{0,891},
			{0,18724},
			{0,36557},

			{1,54390},
			{0,6687},
			{0,24520},
			{0,42353},
			{1,60186},
			{0,12483},
			{0,30315},
			{1,48148},

			{0,445},
			{0,18278},
			{0,36111},
			{1,53944},
			{0,6241},
			{0,24074},
			{0,41907},
			{1,59740},

			{0,12037},
			{0,29870},
			{1,47703}
	};

    public Resampler12000(int channelCount) {
        super(channelCount);
    }

    @Override
    protected int[][] getResampleTable(){ return BLOCK_DATA;}

    @Override
    protected int getResampleTableSize(){return DST_BLOCK_SIZE;}

    @Override
    protected int getResampleDataShift(){return BLOCK_DATA_SHIFT;}

    /**
     * Input frames grow by 147/40, which is under four, so four times the input length leaves
     * room; BaseUpsampler doubles this for mono.
     */
    @Override
    protected int getResampledStereoDataSize(int size){return size << 2;}
}
