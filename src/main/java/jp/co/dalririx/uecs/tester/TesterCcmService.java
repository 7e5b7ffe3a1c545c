/*
 * Adds a timed task to a CCM service. On a send-side CCM, each run publishes the next entry from a
 * cycling list of dummy values; on a receive-side CCM, each run calls requestData. onStart
 * schedules the task at the configured interval in seconds on one executor shared by all
 * instances, and onStop shuts that executor down for all of them.
 */
package jp.co.dalririx.uecs.tester;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.dalririx.uecs.AbstractUecsNode;
import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.CcmService;

public class TesterCcmService extends CcmService implements Runnable {

	private double[] values;

	private int interval;

	private int index;

	/**
	 * Static: the first onStart creates it and onStop clears it, so a later start creates a new
	 * one.
	 */
	private static ScheduledExecutorService dataExecutor;

	public TesterCcmService(Ccm ccm) {
		this(ccm, 0, new double[0]);
	}

	public TesterCcmService(Ccm ccm, int interval) {
		this(ccm, interval, new double[0]);
	}

	public TesterCcmService(Ccm ccm, int interval, double[] values) {
		super(ccm);
		this.values = values;
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int sec) {
		interval = sec;
	}

	public void setDummyValues(double[] vals) {
		this.values = vals;
	}

	public double[] getDummyValues() {
		return values;
	}

	@Override
	public void run() {
		Ccm ccm = getCcm();
		if (ccm.getSide() == 'S') {
			if (values == null || values.length == 0) {
				return;
			}
			// ダミー値が短い配列に替わっても、範囲内の値から続ける
			updateValue(values[index++ % values.length]);
			// Example with three values: index 2 emits values[2], becomes 3, and wraps to 0.
			if (index >= values.length) {
				index = 0;
			}
		} else if (ccm.getSide() == 'R') {
			requestData();
		}
	}

	@Override
	protected void onStart(AbstractUecsNode node) throws Exception {
		if (dataExecutor == null) {
			dataExecutor = Executors.newSingleThreadScheduledExecutor();
		}
		Ccm ccm = getCcm();
		// Receive-side services are scheduled only in category B, and an interval of 0 is never
		// scheduled.
		if (isEnable() == true && getInterval() > 0
				&& (ccm.getSide() == 'S'
						|| (ccm.getSide() == 'R' && ccm.getLevel().getCategory() == 'B'))) {

			dataExecutor.scheduleAtFixedRate(this, 0, getInterval(), TimeUnit.SECONDS);
		}
	}

	@Override
	protected void onStop(AbstractUecsNode node) throws Exception {
		if (dataExecutor != null) {
			dataExecutor.shutdown();
			dataExecutor = null;
		}
	}

}
