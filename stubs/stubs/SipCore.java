package stubs;

/**
 * Stand-in for the SIP core's echo calibration, which needs an audio device that the host lacks.
 */
public class SipCore {
	public static void startEchoCalibration() {
		System.out.println("SipCore: no audio device, echo calibration skipped");
	}
}
