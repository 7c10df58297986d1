/*
 * Timer task that calls refresh on its token each time the timer runs it.
 */
package CalvoRa;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    private ExpiringToken owner;

    public RefreshTask(ExpiringToken token)  {
        owner = token;
    }

    @Override
    public void run()  {
        owner.refresh();
    }
}
