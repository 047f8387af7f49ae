/*
 * Checks that Robolectric builds RRApp from the manifest and that its start-up registers the
 * configured API key with FlightdeckServer, which is started once for the class.
 */
package no.dalletro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.app.core.SdkConfig;

import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.testing.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FlightdeckServer;

@RunWith(RobolectricTestRunner.class)
public class RRAppTest {

  @BeforeClass
  public static void startServer() {
    FlightdeckServer.start();
  }

  @Test
  public void startsFromTheManifestAndRegistersItsToken() {
    assertEquals(RRApp.class, RuntimeEnvironment.getApplication().getClass());
    assertNotNull(RRApp.getAppContext());
    // Registration is asynchronous, so the test waits for the responded flag before reading
    // isEnabled.
    Host.await(() -> SdkConfig.responded);
    assertTrue(SdkConfig.isEnabled());
    assertTrue(FlightdeckServer.tokens().contains(AppConfig.getApiKey()));
  }
}
