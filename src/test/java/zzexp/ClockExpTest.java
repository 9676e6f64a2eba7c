package zzexp;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.time.Duration;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsStatusCacheInfo;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telnovel.palmplay.ads_v6_8")
public class ClockExpTest {
  @Test public void a() {
    AdsStatusCacheInfo i = AdsStatusCacheInfo.createInstance("x","BANNER","FB","HOME");
    i.setLoadFinishTimeMillis();
    System.out.println("CLOCK fin=" + i.getLoadFinishTimeMillis() + " need=" + i.isNeedReLoadAds());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    System.out.println("CLOCK need after 61s=" + i.isNeedReLoadAds());
  }
}
