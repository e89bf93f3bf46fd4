/*
 * Tracks a heart-rate sensor's connection history as one of five int codes. Static helpers take
 * and return a code, and the instance methods keep their own copy. updateSensorConnectingState
 * moves the code on each connection reading, resetSensorConnectingState drops the history but
 * keeps whether the sensor is currently connected, and two mappings convert codes to and from
 * names.
 */
package jp.co.bratavia.bu01a.data.heartrate;

import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

public class HeartRateSensorConnectingState {
    public static final int STATE_UNKNOWN = 0;				// 接続状況が不明である。
    public static final int STATE_NEVER_CONNECTED = 1;		// これまで一度も接続されていない。
    public static final int STATE_CONNECTED_CONTINUOUSLY = 2;	// これまで接続されていたが、断絶したことはない。
    public static final int STATE_HAVE_BEEN_CONNECTED = 3;	// これまで接続されていたが、断絶していることもある。
    public static final int STATE_HAVE_BEEN_DISCONNECTED = 4;	// これまで切断されていたが、接続したことがある。

    /**
     * The name is first mapped to an intermediate number that differs from the constants, then to
     * the constant. Any unmatched name, including "Unknown", ends as STATE_UNKNOWN, and a null
     * string throws NullPointerException from the switch.
     */
    public static int getConnectingStateWithString(String connectingState){
        int state = -1;
        switch(connectingState){
        case "ConnectedContinuously":
            state = 1;
            break;
        case "HaveBeenConnected":
            state = 2;
            break;
        case "HaveBeenDisconnected":
            state = 3;
            break;
        case "NeverConnected":
            state = 0;
            break;
        case "Unknown":
            state = 5;
            break;
        }
        switch(state){
        case 0:
            return STATE_NEVER_CONNECTED;
        case 1:
            return STATE_CONNECTED_CONTINUOUSLY;
        case 2:
            return STATE_HAVE_BEEN_CONNECTED;
        case 3:
            return STATE_HAVE_BEEN_DISCONNECTED;
        }
        return STATE_UNKNOWN;
    }

    public static int updateSensorConnectingState( int state, boolean connected ){
        // From UNKNOWN, the first reading chooses CONNECTED_CONTINUOUSLY or NEVER_CONNECTED. After
        // that, each change moves to HAVE_BEEN_DISCONNECTED when connected or HAVE_BEEN_CONNECTED
        // when not, and a reading that matches the current side leaves the code unchanged.
        switch(state){
        case STATE_UNKNOWN:
            if(connected){
                state = STATE_CONNECTED_CONTINUOUSLY;
            } else {
                state = STATE_NEVER_CONNECTED;
            }
            break;
        case STATE_NEVER_CONNECTED:
            if(connected){
                state = STATE_HAVE_BEEN_DISCONNECTED;
            }
            break;
        case STATE_CONNECTED_CONTINUOUSLY:
            if(!connected){
                state = STATE_HAVE_BEEN_CONNECTED;
            }
            break;
        case STATE_HAVE_BEEN_CONNECTED:
            if(connected){
                state = STATE_HAVE_BEEN_DISCONNECTED;
            }
            break;
        case STATE_HAVE_BEEN_DISCONNECTED:
            if(!connected){
                state = STATE_HAVE_BEEN_CONNECTED;
            }
            break;
        default:
            // An invalid code is logged and returned unchanged.
            MethodLog.e( StringTool.format(
                "脈拍センサー接続状態(%d)が不当または未対応", state ) );
        }
        return state;
    }

    public static int resetSensorConnectingState( int state ){
        // Keeps only the current side. HAVE_BEEN_CONNECTED (now disconnected) becomes
        // NEVER_CONNECTED, HAVE_BEEN_DISCONNECTED (now connected) becomes CONNECTED_CONTINUOUSLY,
        // UNKNOWN becomes NEVER_CONNECTED, and an invalid code is logged and replaced by
        // STATE_UNKNOWN.
        switch(state){
        case STATE_UNKNOWN:
            state = STATE_NEVER_CONNECTED;
            break;
        case STATE_NEVER_CONNECTED:
            break;
        case STATE_CONNECTED_CONTINUOUSLY:
            break;
        case STATE_HAVE_BEEN_CONNECTED:
            state = STATE_NEVER_CONNECTED;
            break;
        case STATE_HAVE_BEEN_DISCONNECTED:
            state = STATE_CONNECTED_CONTINUOUSLY;
            break;
        default:
            MethodLog.e( StringTool.format(
                "脈拍センサー接続状態(%d)が不当または未対応", state ) );
            state = STATE_UNKNOWN;
        }
        return state;
    }

    private int _state = STATE_UNKNOWN;

    public HeartRateSensorConnectingState(){
        _state = STATE_UNKNOWN;
    }

    public HeartRateSensorConnectingState(int state){
        // fitState turns out-of-range codes into STATE_UNKNOWN.
        _state = fitState(state);
    }

    public HeartRateSensorConnectingState(boolean connected){
        _state = connected ? STATE_CONNECTED_CONTINUOUSLY : STATE_NEVER_CONNECTED;
    }

    public void updateSensorConnectingState( boolean connected ){
        _state = updateSensorConnectingState( _state, connected );
    }

    public void resetSensorConnectingState(){
        _state = resetSensorConnectingState( _state );
    }

    public int getConnectingState(){
        return _state;
    }

    public String getConnectingStateString(){
        return getStringWithConnectingState(_state);
    }

    public static int fitState(int state){
        switch(state){
        case STATE_UNKNOWN:
        case STATE_NEVER_CONNECTED:
        case STATE_CONNECTED_CONTINUOUSLY:
        case STATE_HAVE_BEEN_CONNECTED:
        case STATE_HAVE_BEEN_DISCONNECTED:
            return state;
        }
        return STATE_UNKNOWN;
    }

    /**
     * The inverse of getConnectingStateWithString for the five constants, so each code survives a
     * round trip through its name. Any other code gives null.
     */
    public static String getStringWithConnectingState(int state){
        switch(state){
        case STATE_UNKNOWN:
            return "Unknown";
        case STATE_NEVER_CONNECTED:
            return "NeverConnected";
        case STATE_CONNECTED_CONTINUOUSLY:
            return "ConnectedContinuously";
        case STATE_HAVE_BEEN_CONNECTED:
            return "HaveBeenConnected";
        case STATE_HAVE_BEEN_DISCONNECTED:
            return "HaveBeenDisconnected";
        }
        return null;
    }
}
