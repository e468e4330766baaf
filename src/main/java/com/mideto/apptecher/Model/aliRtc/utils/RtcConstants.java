/*
 * Integer codes passed to startActivityForResult and returned as results between the three call
 * screens. Some names share a value: 2006 for FromOne and TwoActivityRightButtonToOne, and 2007
 * for ThreeActivityRightButtonToTwo and FromTwo. A result handler cannot tell either pair apart by
 * code alone.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

public interface RtcConstants {
    int RtcFinishedActionResultCode = 10000;

    int FromOneActivityRequestCode = 2006;
    int OneActivityRightButtonToTwoActivityRequestCode = 2004;
    int TwoActivityRightButtonToThreeActivityRequestCode = 2005;

    int TwoActivityRightButtonToOneActivityRequestCode = 2006;

    int ThreeActivityRightButtonToTwoActivityRequestCode = 2007;
    int FromTwoActivityRequestCode = 2007;

    int FromThreeActivityRequestCode = 2008;


    int GotoOneListBaseRequestCode = 30000;
    int GotoTwoListBaseRequestCode = 40000;
    int GotoThreeListBaseRequestCode = 50000;

    int UserListOnItemClickListener_Roof_OpenMicrophone_ResultCode = 20001;
    int UserListOnItemClickListener_Roof_CloseMicrophone_ResultCode = 20002;
    int UserListOnItemClickListener_OpenMicrophone_ResultCode = 20003;
    int UserListOnItemClickListener_CloseMicrophone_ResultCode = 20004;
}
