package fr.brivoro.currency;

import static org.junit.Assert.assertEquals;

import androidx.work.WorkInfo;

import com.currency.converter.china.R;

import fr.brivoro.currency.fragment.HomeFragment;
import fr.brivoro.currency.fragment.SelectorCurrency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would (README): the application's first start syncs the quotes from
 * the server of R.string.quote_server_url, MainActivity shows the selector, and this prints it.
 * Not a test: the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // This needs a server listening at R.string.quote_server_url. Without one, the sync goes
        // back to retry and this assertion fails.
        assertEquals("quote sync", WorkInfo.State.SUCCEEDED, AppTestSupport.awaitRun("QUOTE_UPDATE").getState());
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home);
        SelectorCurrency selector = home.selector;
        // The selector fills its currencies after the sync and off the main thread, so print only
        // once both sides are set.
        AppTestSupport.idleUntil(() -> selector.leftCurrency != null && selector.rightCurrency != null);
        System.out.println("Selector: " + selector.mLeftName.getText() + " " + selector.mLeftAmount.getText()
                + "  <->  " + selector.mRightName.getText() + " " + selector.mRightAmount.getText());
    }
}
