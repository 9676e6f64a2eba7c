package com.telnovel.palmplay.alonefuction;

import android.app.Activity;
import android.provider.Settings;
import android.content.Intent;
import android.view.View;

import com.hzay.market.R;
import com.telnovel.palmplay.AppTestSupport;
import com.telnovel.palmplay.PageTestSupport;
import com.telnovel.palmplay.cache.ConsumptionRecordCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.PhoneDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StoreServer;

import static com.telnovel.palmplay.PageTestSupport.downloaded;
import static com.telnovel.palmplay.PageTestSupport.shows;
import static com.telnovel.palmplay.PageTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paid content activation (J54) and the reader app a book format needs (J52). */
@RunWith(RobolectricTestRunner.class)
public class PaidContentJobsTest {

    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        PageTestSupport.freshStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in as the app does in the background; the server reports the coin balance. */
    private void signIn(int coins) throws Exception {
        server.setCoins(coins);
        NetworkClient.loginHttpRequest(NetworkActions.ACTION_BACKGROUND_LOGIN, 0, false);
        assertTrue(AppTestSupport.runUntil(3000, () -> !server.received("/6.3/login/").isEmpty() && PhoneDeviceInfo.getBalance() == coins));
    }

    private Activity openActivation(FileDownloadInfo item) throws Exception {
        Activity from = PageTestSupport.host();
        DownloadDecorator.activeDownloadedItem(from, item, null);
        return AppTestSupport.start(started(from, PayToActivateActivity.class));
    }

    /** J54: with enough coins, activating a downloaded paid book takes its price, records the purchase and frees the file. */
    @Test
    public void activationWithEnoughCoinsUnlocksTheItem() throws Exception {
        signIn(10);
        FileDownloadInfo book = downloaded("EBOOK", "b3", "Stars Above", 3, "PDF");
        Activity activation = openActivation(book);

        activation.findViewById(R.id.btn_ok).performClick();
        assertEquals(7, PhoneDeviceInfo.getBalance());
        assertEquals(1, shadowOf(activation).getResultCode());
        assertTrue(activation.isFinishing());
        FileDownloadInfo after = DownloadManager.getInstance().getDownloadedInfo("b3");
        assertFalse(after.isNeedActive());
        assertTrue(new File(FilePathManager.getDownloadedFilePath(after)).exists());
        assertTrue(ConsumptionRecordCache.getInstance().qureConsumptionRecordByItemID("b3"));
    }

    /** Without the coins (the server's answer for an unpaid user), activation refuses: nothing is taken or unlocked. */
    @Test
    public void activationWithoutCoinsIsRefused() throws Exception {
        signIn(0);
        FileDownloadInfo song = downloaded("MUSIC", "m3", "River Song", 2, null);
        Activity activation = openActivation(song);

        activation.findViewById(R.id.btn_ok).performClick();
        assertFalse(activation.isFinishing());
        assertEquals(0, PhoneDeviceInfo.getBalance());
        assertTrue(DownloadManager.getInstance().getDownloadedInfo("m3").isNeedActive());
        assertFalse(ConsumptionRecordCache.getInstance().qureConsumptionRecordByItemID("m3"));
    }

    /** J52: a book format without a reader on the phone offers the server's reader for it; OK starts its download. */
    @Test
    public void readerForTheFormatIsOfferedAndDownloaded() throws Exception {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        Intent intent = new Intent(PageTestSupport.host(), BookReaderDownloadActivity.class).putExtra("ReaderFormat", "EPUB");
        Activity reader = AppTestSupport.start(intent);
        View root = reader.getWindow().getDecorView();
        assertTrue(AppTestSupport.runUntil(3000, () -> shows(root, "Book Reader")));

        PageTestSupport.tap(root, reader.getString(R.string.text_ok));
        assertTrue(AppTestSupport.runUntil(3000, () -> DownloadManager.getInstance().getDownloadingInfo("r1") != null
                || DownloadManager.getInstance().getDownloadedInfo("r1") != null));
        assertFalse("the offer's panel hides its buttons", shows(root, reader.getString(R.string.text_ok)));
    }

    /** A format the server has no reader for is not offered: the screen says so and closes. */
    @Test
    public void formatWithoutAnyReaderCloses() throws Exception {
        Intent intent = new Intent(PageTestSupport.host(), BookReaderDownloadActivity.class).putExtra("ReaderFormat", "CBZ");
        Activity reader = AppTestSupport.start(intent);
        assertTrue(AppTestSupport.runUntil(3000, reader::isFinishing));
        assertEquals(reader.getString(R.string.server_no_book_reader), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
