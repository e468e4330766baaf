/*
 * RTC state-change flags, each a distinct single bit from 1 up to 1<<11, so getState values can be
 * OR-ed into one int mask and tested with &.
 */
package com.mideto.apptecher.Model.netcore.coreUtilities;

public enum RtcChangeToModels {

	//RTC切换状态，按位取值
	EnableVoice(1),
	EnableMicrophone(1<<1),
	EnableVideo(1<<2),
	DisableVoice(1<<3),
	DisableMicrophone(1<<4),
	DisableVideo(1<<5),
	GotoOneRtc(1<<6),
	GotoTwoRtc(1<<7),
	GotoThreeRtc(1<<8),
	QuitRtc(1<<9),
	EnableRoofPlacement(1<<10),
	DisableRoofPlacement(1<<11);

	private int mState;

	private RtcChangeToModels(int state) {
		mState = state;
	}

	public int getState()
	{
		return mState;
	}

}
