/*
 * Holds one reel's local state: its local and engine session ids, its current parameters, the
 * actions applied since the last create, and when that list last changed. The proxy serializes it
 * whole, and replaying the history in order rebuilds a fresh engine session. The nested action
 * type pairs an action kind with its input parameters.
 */
package com.sydatra.vbe;

import com.sydatra.vbe.bfg.HighlightReelIndex;
import com.sydatra.vbe.bfg.HighlightReelParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class HighlightReelSession implements Serializable, Cloneable {

	private static final long serialVersionUID = -5199487479848328755L;

	public enum HighlightReelActionType {
        HLR_ACTION_CREATE,
        HLR_ACTION_UPDATE_DURATION,
        HLR_ACTION_UPDATE_MEDIAS
	}

	public static class HighlightReelAction implements Serializable {
	
		private static final long serialVersionUID = 2458596178988649265L;
		
		private final HighlightReelActionType mType;
		private final HighlightReelParameters mParameters;
	
		public HighlightReelAction(HighlightReelActionType type, final HighlightReelParameters params) {
			mType = type;
			mParameters = params;
		}
		
		public HighlightReelActionType getType() {
			return mType;
		}
		public HighlightReelParameters getParameters() {
			return mParameters;
		}
		
		/**
		 * True only for a CREATE whose parameters report the default person appearance.
		 */
		public boolean isDefaultAction() {
			return mType == HighlightReelActionType.HLR_ACTION_CREATE && mParameters.isDefaultPersonAppearance();
		}
	}


	    
    private int mId;
	/**
	 * -1 means no engine session is open.
	 */
	private int mEngineSessionId;
	private HighlightReelParameters mParameters;
	/**
	 * Null until the first action is recorded; while null, the session never counts as outdated.
	 */
	private Date mModificationDate;

	private ArrayList<HighlightReelAction> mSessionHistory;


	public HighlightReelSession(int id) {
		mId = -1;
		mEngineSessionId = -1;
		mSessionHistory = new ArrayList<HighlightReelAction>();
		mParameters = new HighlightReelParameters();
		mId = id;
	}

	/**
	 * A CREATE clears the earlier history first, so once one is added the list starts at the
	 * latest create; every call refreshes the modification date.
	 */
	public void addActionToHistory(final HighlightReelAction action) {
		if (action.getType() == HighlightReelActionType.HLR_ACTION_CREATE)
			clearHistory();
		mSessionHistory.add(action);
        mModificationDate = Calendar.getInstance().getTime();
	}
	
	public void clearHistory() {
		mSessionHistory.clear();
	}
	
	public List<HighlightReelAction> getHistory() {
		return mSessionHistory;
	}

	public boolean hasHistory() {
		return !mSessionHistory.isEmpty();
	}
	
	public void setId(int value) {
		mId = value;
	}

	public int getId() {
		return mId;
	}

	public void setEngineId(int value) {
		mEngineSessionId = value;
	}

	public int getEngineId() {
		return mEngineSessionId;
	}

	public HighlightReelParameters getParameters() {
		return mParameters;
	}

	public HighlightReelIndex getHighlightReelIndex() {
		return (mParameters != null)? mParameters.getHighlightReelIndex() : null;
	}

	/**
	 * True when the last change was more than 1000*60*60*24 = 86,400,000 ms, one day, ago.
	 */
	public boolean isOutdated() {
		return mModificationDate != null && (Calendar.getInstance().getTimeInMillis() - mModificationDate.getTime() > 1000 * 60 * 60 * 24);
	}
	
	@Override
	public HighlightReelSession clone() {
		HighlightReelSession newSession;
		try {
			newSession = (HighlightReelSession) super.clone();
			newSession.mModificationDate = (mModificationDate != null) ? (Date) mModificationDate.clone() : null;
			newSession.mParameters = mParameters.clone();
			newSession.mSessionHistory = (ArrayList<HighlightReelAction>) mSessionHistory.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			newSession = null;
		}
		return newSession;
	};
	
}
