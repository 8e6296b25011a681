/*
 * Drives the blacklist screens under Robolectric as a supplier. openList follows the mine page's
 * link to the list and waits for rows, unit reads one row's "desc" value, and each test then taps
 * through the list, detail and report screens. The report tests fill the name and reason fields
 * and attach a photo through MediaStoreDevice's camera. Before submitting, they wait for the
 * slot's ProcessImageView to reach 100. Each screen is built by hand from the intent the previous
 * one fired, so the list controller is paused and stopped while the report is open and restarted
 * afterwards to reload.
 */
package com.ralralix.origin.activity.correcting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.chatuidemo.AppTest;
import com.ralralix.chatuidemo.R;
import com.ralralix.chatuidemo.TestLogin;
import com.ralralix.origin.view.upload_progress_image.ProcessImageView;
import com.ralralix.origin.activity.correcting3.upload_img.MediaStoreDevice;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The buyers' blacklist and reporting a company to it, from the supplier's mine page. */
public class BlackListTest extends AppTest {

	/**
	 * Logs in as the supplier before following the link, and only returns once the list holds at
	 * least one row, so callers can index rows straight away.
	 */
	private static ActivityController<C_My1BlackList> openList() {
		TestLogin.as(TestLogin.SUPPLIER);
		ActivityController<C_My1BlackList> list = MineTools.start(MineTools.followMineLink("5_my_sfd.html", "5_my_sfd_cgshmd.html"));
		ListView rows = (ListView) list.get().findViewById(R.id.listview);
		// rows(...) is checked for null before getCount because the adapter is only there once the
		// list has loaded.
		waitUntil("the blacklist", () -> MineTools.rows(rows) != null && MineTools.rows(rows).getCount() > 0);
		return list;
	}

	/**
	 * getItem returns Object; each row here is a map of field names, and "desc" carries the
	 * company name the tests compare.
	 */
	@SuppressWarnings("unchecked")
	private static String unit(C_My1BlackList list, int row) {
		return ((Map<String, Object>) MineTools.rows((ListView) list.findViewById(R.id.listview)).getItem(row)).get("desc").toString();
	}

	@Test
	public void theBlacklistAndAnEntry() {
		C_My1BlackList list = openList().get();
		// count - 1 is the last row, where the seeded entry is expected.
		int row = MineTools.rows((ListView) list.findViewById(R.id.listview)).getCount() - 1;
		assertEquals("示例不良鞋厂", unit(list, row));
		MineTools.tapRow((ListView) list.findViewById(R.id.listview), row);
		// next(list) hands over the intent the row tap fired, and start builds the detail screen
		// from it.
		C_My1BlackList_Detail detail = MineTools.<C_My1BlackList_Detail>start(MineTools.next(list)).get();
		assertEquals("示例不良鞋厂", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("拖欠货款三个月未结", ((TextView) detail.findViewById(R.id.demand_desc)).getText().toString());
	}

	@Test
	public void reportACompanyWithAPhoto() {
		ActivityController<C_My1BlackList> list = openList();
		list.get().findViewById(R.id.sumbit_black_list).performClick();
		C_SubmitBlackListNameActivity report = MineTools.<C_SubmitBlackListNameActivity>start(MineTools.next(list.get())).get();
		// Pausing and stopping the list stands for it going behind the report, so the later
		// restart and resume reload it.
		list.pause().stop();
		((EditText) report.findViewById(R.id.title)).setText("示例赖账皮具厂");
		((EditText) report.findViewById(R.id.purchase_desc)).setText("收货后不付款");
		MediaStoreDevice.install();
		report.findViewById(R.id.upload_img1).performClick();
		// Item 0 of the chooser dialog that the image slot opens is picked, and shoot then
		// delivers the photo to the report.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		MediaStoreDevice.shoot(report);
		ProcessImageView photo = (ProcessImageView) report.findViewById(R.id.imgsProgress1);
		// Submitting while an upload is running is refused (see the third test), so the test waits
		// for progress 100.
		waitUntil("the photo's upload", () -> photo.getProgress() == 100);
		report.findViewById(R.id.sumbit_publish).performClick();
		// The report screen finishing is what shows the submission went through.
		waitUntil("the report", report::isFinishing);

		// back on the list: it loads again, the new entry first, with its photo
		list.restart().resume();
		// The new report is expected as row 0 once the list has reloaded.
		waitUntil("the new entry", () -> "示例赖账皮具厂".equals(unit(list.get(), 0)));
		MineTools.tapRow((ListView) list.get().findViewById(R.id.listview), 0);
		C_My1BlackList_Detail detail = MineTools.<C_My1BlackList_Detail>start(MineTools.next(list.get())).get();
		// The photo sent with the report shows on the detail as a visible img1.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img1).getVisibility());
	}

	@Test
	public void aReportNeedsNameReasonAndFinishedPhotos() {
		TestLogin.as(TestLogin.SUPPLIER);
		// The report screen is built directly here, without going through the list.
		C_SubmitBlackListNameActivity report = Robolectric.buildActivity(C_SubmitBlackListNameActivity.class).setup().get();
		View submit = report.findViewById(R.id.sumbit_publish);
		// With both fields empty, the name is checked first; the reason is only checked once a
		// name is in.
		submit.performClick();
		assertEquals("请输入黑名单企业名称!", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.title)).setText("示例欠款鞋厂");
		submit.performClick();
		assertEquals("请输入列入黑名单的原因或情况说明!", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.purchase_desc)).setText("拖欠货款,不接电话");
		MediaStoreDevice.install();
		report.findViewById(R.id.upload_img2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		MediaStoreDevice.shoot(report);
		submit.performClick(); // the photo is still on its way
		assertEquals("您还有图片未上传成功！", ShadowToast.getTextOfLatestToast());
		ProcessImageView photo = (ProcessImageView) report.findViewById(R.id.imgsProgress2);
		// Progress 100 on the second slot shows that the upload started in the middle of the
		// report ended.
		waitUntil("the photo's upload", () -> photo.getProgress() == 100);

		// no photo, and a comma in the reason: the whole report is sent
		C_SubmitBlackListNameActivity plain = Robolectric.buildActivity(C_SubmitBlackListNameActivity.class).setup().get();
		((EditText) plain.findViewById(R.id.title)).setText("示例欠款鞋厂");
		((EditText) plain.findViewById(R.id.purchase_desc)).setText("拖欠货款,不接电话");
		// Submitting needs no photo at all, and a comma in the reason does not stop the report
		// from being sent.
		plain.findViewById(R.id.sumbit_publish).performClick();
		waitUntil("the report", plain::isFinishing);
	}
}
