/*
 * Pins how ParseXMLTools reads backend XML: header tags (code, totalCount, platformRecordId,
 * virtualId) followed by obj records mapped onto a bean class. Every test builds its XML by hand.
 * The cases are every String field of seven beans found through reflection, the end-marker record,
 * repeated tags filling list fields, a code other than 100, a null header bean, markup inside
 * announcement content, a push link, and the literal "fail".
 */
package com.ixtalor.countrypd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtalor.countrypd.pojo.AnnouncementBean;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pojo.Customer;
import com.ixtalor.countrypd.pojo.HostDetailBean;
import com.ixtalor.countrypd.pojo.HostWeiboAccountBean;
import com.ixtalor.countrypd.pojo.InstallationBean;
import com.ixtalor.countrypd.pojo.MonthVideoGroup;
import com.ixtalor.countrypd.pojo.PersonalAppListBean;
import com.ixtalor.countrypd.pojo.PushBean;
import com.ixtalor.countrypd.pojo.XMLHeaderBean;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseXMLToolsTest {

	/**
	 * Code 100 is the value under which records are filled; otherCodeLeavesBeansEmpty uses 200 and
	 * gets beans with no fields set.
	 */
	private static final String HEADER = "<code>100</code><totalCount>2</totalCount>"
			+ "<platformRecordId>p7</platformRecordId><virtualId>v9</virtualId>";

	@Test
	public void everyTagFieldIsFilledByItsSetter() throws Exception {
		Class<?>[] beans = { Customer.class, AudioBean.class, InstallationBean.class, HostWeiboAccountBean.class,
				HostDetailBean.class, PersonalAppListBean.class, MonthVideoGroup.class };
		for (Class<?> bean : beans) {
			StringBuilder xml = new StringBuilder("<r>" + HEADER + "<obj>");
			// Each declared String field except "end" gets a tag with its own name and the value
			// "x" plus that name. For example, audioName becomes
			// <audioName>xaudioName</audioName>, so a value landing in the wrong field shows up as
			// a mismatch.
			for (Field f : bean.getDeclaredFields()) {
				if (f.getType() == String.class && !f.getName().equals("end")) {
					xml.append("<" + f.getName() + ">x" + f.getName() + "</" + f.getName() + ">");
				}
			}
			List<?> list = ParseXMLTools.TNTResolveXML(new XMLHeaderBean(), bean, xml + "</obj></r>");
			// The bean's simple name is the assertion message, so a failure names the class it
			// happened in.
			assertEquals(bean.getSimpleName(), 1, list.size());
			for (Field f : bean.getDeclaredFields()) {
				if (f.getType() == String.class && !f.getName().equals("end")) {
					// setAccessible lets f.get read the field whatever its modifier.
					f.setAccessible(true);
					assertEquals(bean.getSimpleName(), "x" + f.getName(), f.get(list.get(0)));
				}
			}
		}
	}

	@Test
	public void headerAndEndMarker() {
		XMLHeaderBean header = new XMLHeaderBean();
		List<?> list = ParseXMLTools.TNTResolveXML(header, AudioBean.class, "<r>" + HEADER
				+ "<obj><audioName>a</audioName></obj><obj><end>true</end></obj></r>");
		assertEquals("100", header.getCode());
		// platformRecordId and virtualId must reach the ApplicationHelper singleton as well as the
		// header bean; that singleton keeps them after the test ends.
		assertEquals("p7", ApplicationHelper.getApplicationHelper().getPlatformRecordId());
		assertEquals("v9", ApplicationHelper.getApplicationHelper().getVirtualID());
		AudioBean first = (AudioBean) list.get(0);
		// A record without an end tag reads "false", and isMonth defaults to "0" without a tag of
		// its own.
		assertEquals("false", first.getEnd());
		assertEquals("0", first.getIsMonth());
		assertEquals("true", ((AudioBean) list.get(1)).getEnd());
	}

	@Test
	public void listFieldsCollectRepeatedTags() {
		List<?> list = ParseXMLTools.TNTResolveXML(new XMLHeaderBean(), HostDetailBean.class,
				"<r>" + HEADER + "<obj><colum>1_a</colum><colum>2_b</colum><image>i.jpg</image></obj></r>");
		HostDetailBean bean = (HostDetailBean) list.get(0);
		// Repeated colum tags give a list of two entries, and a single image tag gives a list of
		// one.
		assertEquals(2, bean.getColum().size());
		assertEquals("i.jpg", bean.getImage().get(0));
	}

	@Test
	public void otherCodeLeavesBeansEmpty() {
		List<?> list = ParseXMLTools.TNTResolveXML(new XMLHeaderBean(), AudioBean.class,
				"<r><code>200</code><obj><audioName>a</audioName></obj></r>");
		// A code other than 100 still yields one bean per obj, but leaves its fields unset.
		assertEquals(1, list.size());
		assertNull(((AudioBean) list.get(0)).getAudioName());
	}

	@Test
	public void withoutAHeaderObjectRecordsAreRead() {
		// A null header bean is accepted, and the records are still read.
		List<?> list = ParseXMLTools.TNTResolveXML(null, AudioBean.class, "<r><obj><audioName>a</audioName></obj></r>");
		assertEquals("a", ((AudioBean) list.get(0)).getAudioName());
	}

	@Test
	public void eachAnnouncementKeepsItsOwnContent() throws Exception {
		List<AnnouncementBean> list = ParseXMLTools.getAnnounLists("<r><obj><announcementId>1</announcementId><content><p>a</p></content></obj>"
				+ "<obj><announcementId>2</announcementId><content><p>b</p></content></obj></r>");
		// The content of each record keeps its inner <p> markup as text and does not leak into the
		// other record.
		assertEquals("<p>a</p>", list.get(0).getContent());
		assertEquals("<p>b</p>", list.get(1).getContent());
	}

	@Test
	public void pushLinkWithoutAScheme() {
		PushBean push = new PushBean();
		push.setPushinforContent("{\"aps\":{\"alert\":\"a\",\"url\":\"Column?ColumnID=1\"}}");
		// A URL without a scheme comes back unchanged from the JSON content.
		assertEquals("Column?ColumnID=1", push.getJumpContent());
	}

	@Test
	public void failGivesNull() {
		// The literal "fail" yields null, not an empty list.
		assertNull(ParseXMLTools.TNTResolveXML(new XMLHeaderBean(), AudioBean.class, "fail"));
	}
}
