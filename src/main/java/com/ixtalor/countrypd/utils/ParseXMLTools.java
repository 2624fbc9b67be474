/*
 * Turns server XML strings into beans with an XmlPullParser. The two generic parsers map each tag
 * inside an "obj" element onto the bean field with the same name. They do this by reflection on
 * public setX/getX methods, and add each finished bean to the list at its obj end tag.
 * TNTResolveXML also fills a header object from tags seen before the first obj, accepts records
 * only when the header's getCode returns "100", and leaves the last code in the static resultSet.
 * The other methods pull specific values: result fields, announcements, one named tag, key/value
 * pairs and a message. The input "fail" gives null from the generic parsers.
 */
package com.ixtalor.countrypd.utils;

import android.util.Xml;

import com.ixtalor.countrypd.pojo.AnnouncementBean;
import com.ixtalor.countrypd.pojo.RegisterBean;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @describe XML解析类
 * 
 */
public class ParseXMLTools {

	// 数据中Code标识符
	public static String resultSet = "no_code";

	/**
	 *@describe XML解析
	 *@param object：需要解析的一级类型
	 *@param cla obj:是xml中的每一项
	 *@param xs xml
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<?> TNTResolveXML(Object object, Class<?> cla, String xs) {

		// Stays empty if no obj end tag is reached; it is set to null only for the "fail" input.
		List<Object> nlist = new ArrayList<Object>();
		// Becomes "y" at the first obj start tag and is never cleared, so header fields are read
		// only from tags that come before the first record.
		String isGetMessage = null;

		// "fail" is the marker for a failed request, so callers get null here rather than an empty
		// list.
		if (xs.equals("fail")) {
			nlist = null;
		} else {
			try {
				// cla needs a public no-argument constructor. cla_app is the record being filled,
				// and it is replaced after each obj end tag.
				Object cla_app = cla.newInstance();
				XmlPullParser pullparser = Xml.newPullParser();
				StringReader strrader = new StringReader(xs);
				pullparser.setInput(strrader);
				int eventType = pullparser.getEventType();
				//直到xml文档结束
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					//文档开始(第一行)
					case XmlPullParser.START_DOCUMENT:
						break;
					//当获取到xml文档起始标签的时候：
					case XmlPullParser.START_TAG:
						// With no header object, every tag counts as record content from the
						// start.
						if (pullparser.getName().equals("obj") || object == null) {
							isGetMessage = "y";
						}
						if (isGetMessage == null && object != null) {
							Class cls = object.getClass();
							
							//获得所有属性  包括public  protected  defaul（包访问权限） private  
							Field[] f_client = cls.getDeclaredFields();
							//获取所有class中的方法
							Method[] mh = cls.getDeclaredMethods();
							// A tag fills a header field only if its name equals a declared field
							// name. The matching public method is "set" plus the capitalised name,
							// for example tag "area" calls setArea with the element text, so the
							// setter must take a single String.
							for (Field filed_name : f_client) {
								if (filed_name.getName().equals(
										pullparser.getName())){
									for (Method me : mh) {
										String name = me.getName();
										// 只匹配与字段对应的public set方法，如 setArea="set"+"A"+"rea"
										if (name != null
												&& "set".equals(name
														.substring(0, 3))
												&& Modifier
														.isPublic(me
																.getModifiers())
												&& ("set"
														+ Character
																.toUpperCase(filed_name
																		.getName()
																		.charAt(0)) + filed_name
														.getName().substring(1))
														.equals(name)) {
											// nextText returns the element text and leaves the
											// parser on that element's end tag, which the loop's
											// next() then steps past.
											String ress = pullparser
													.nextText();
											me.invoke(object, ress);
											// These two values are also stored on the
											// ApplicationHelper singleton, on top of going into
											// the header.
											if (filed_name.getName().equals("platformRecordId")) {
												//设置平台记录ID 及虚拟ID
												ApplicationHelper.getApplicationHelper().setPlatformRecordId(ress);
											} else if (filed_name.getName().equals("virtualId")) {	
												ApplicationHelper.getApplicationHelper().setVirtualID(ress);
											}
										}
									}
								}
							}
						}
						// resultSet is static and is refreshed from getCode on every start tag, so
						// after a call it holds the last code seen.
						// Without a header object there is no code, and records are read as if it
						// were "100".
						Object code = object == null ? "100" : object.getClass().getMethod("getCode").invoke(object);
						// getMethod throws if the header class has no public getCode; the catch
						// below then ends parsing with only the records finished so far.
						if (code != null) {
							resultSet = code.toString();
						}

						if (isGetMessage != null && isGetMessage.equals("y")) {
							if (code != null) {
								// equals only matches a String "100"; a getCode that returns a
								// number never lets records through.
								if (code.equals("100")) {

									resultSet = code.toString();
									// Fields are looked up on the record's own class. For each
									// one, the current tag name is compared with the field name.
									Field[] cla_field_name = cla_app.getClass()
											.getDeclaredFields();
									Method[] cla_method_name = cla_app
											.getClass().getDeclaredMethods();

									for (Field cla_f : cla_field_name) {

										String tagName = pullparser.getName();

										if (cla_f.getName().equals(tagName)) {

											// A List field is filled through its public getter,
											// and each matching tag adds its text to the list, so
											// the bean has to create the list itself. For example,
											// two "tag" elements give getTag() two entries.
											if (cla_f.getType().getSimpleName()
													.equals("List")) {

												for (Method cla_m : cla_method_name) {
													String cla_str = cla_m
															.getName();
													// List字段通过对应的public get方法取得列表后添加内容

													if (cla_str != null
															&& "get".equals(cla_str
																	.substring(
																			0, 3))
															&& Modifier
																	.isPublic(cla_m
																			.getModifiers())
															&& ("get"
																	+ Character
																			.toUpperCase(cla_f
																					.getName()
																					.charAt(0)) + cla_f
																	.getName()
																	.substring(1))
																	.equals(cla_str)) {
														List me = (List) cla_m
																.invoke(cla_app);

														me.add(pullparser
																.nextText());
													}
												}
											} else {
												// Any other field is set through its public setter
												// with the element text, using the same
												// "set"-plus-capitalised-name rule as the header.
												for (Method cla_m : cla_method_name) {
													String cla_str = cla_m
															.getName();

													if (cla_str != null
															&& "set".equals(cla_str
																	.substring(
																			0, 3))
															&& Modifier
																	.isPublic(cla_m
																			.getModifiers())
															&& ("set"
																	+ Character
																			.toUpperCase(cla_f
																					.getName()
																					.charAt(0)) + cla_f
																	.getName()
																	.substring(1))
																	.equals(cla_str)) {
														// A field named "end" is set to "true" whenever its
														// tag appears. nextText is not called here, so
														// whatever the element contains is not read.
														if (cla_f.getName().equals("end")) {
															cla_m.invoke(cla_app,
																	"true");
														} else {
															cla_m.invoke(cla_app,
																	pullparser.nextText());
														}
													}

												}
											}
										} else {
											// An <empty> tag inside a record drops the bean, so
											// null is what gets added to the list at the next obj
											// end tag.
											if (tagName != null && tagName.equals("empty")) {
												cla_app = null;
											}
										}
									}
								}
							} else {
								// A header whose getCode returns null resets the shared code to
								// "no_code", and no record fields are filled.
								resultSet = "no_code";
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// 解析表一个元素名称
						String name_title = pullparser.getName();
						// Each </obj> closes one record: the bean (or null, after <empty>) is
						// added to the list and a fresh instance starts the next record.
						if (pullparser.getName().equals("obj")) {

							if (name_title != null) {
								nlist.add(cla_app);
								cla_app = cla.newInstance();
							}
						}
						break;
					case XmlPullParser.TEXT:
						break;
					}
					// 触发下一次事件
					eventType = pullparser.next();
				}
			} catch (Exception e) {
				// Any reflection or parse failure stops the loop; the list still holds the records
				// completed before it.
				e.printStackTrace();
			}
		}
		return nlist;
	}

	/**
	 *@describe XML解析OBJ
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<?> TNTOBJResolveXML(Class<?> cla, String xs) {

		// Same record mapping as TNTResolveXML, without a header object and without the "100" code
		// check.
		List<Object> nlist = new ArrayList<Object>();
		// Fixed at "y", so every start tag is checked against the bean's fields, including tags
		// outside obj elements; their values go into the bean of the next record.
		String isGetMessage = "y";

		if (xs.equals("fail")) {
			nlist = null;
		} else {
			try {
				// cla must have a public no-argument constructor; the instance is replaced after
				// each </obj>.
				Object cla_app = cla.newInstance();

				XmlPullParser pullparser = Xml.newPullParser();
				StringReader strrader = new StringReader(xs);
				pullparser.setInput(strrader);
				int eventType = pullparser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:

						if (isGetMessage != null && isGetMessage.equals("y")) {
							Field[] cla_field_name = cla_app.getClass()
									.getDeclaredFields();
							Method[] cla_method_name = cla_app.getClass()
									.getDeclaredMethods();

							for (Field cla_f : cla_field_name) {

								// Tag-to-field matching works as in TNTResolveXML: a List field
								// grows through its getter, any other field is set through its
								// String setter.
								String tagName = pullparser.getName();

								if (cla_f.getName().equals(tagName)) {

									if (cla_f.getType().getSimpleName()
											.equals("List")) {

										for (Method cla_m : cla_method_name) {
											String cla_str = cla_m.getName();
											// List字段通过对应的public get方法取得列表后添加内容

											if (cla_str != null
													&& "get".equals(cla_str
															.substring(0, 3))
													&& Modifier
															.isPublic(cla_m
																	.getModifiers())
													&& ("get"
															+ Character
																	.toUpperCase(cla_f
																			.getName()
																			.charAt(0)) + cla_f
															.getName()
															.substring(1))
															.equals(cla_str)) {
												List me = (List) cla_m
														.invoke(cla_app);

												me.add(pullparser.nextText());

											}
										}
									} else {
										for (Method cla_m : cla_method_name) {
											String cla_str = cla_m.getName();

											if (cla_str != null
													&& "set".equals(cla_str
															.substring(0, 3))
													&& Modifier
															.isPublic(cla_m
																	.getModifiers())
													&& ("set"
															+ Character
																	.toUpperCase(cla_f
																			.getName()
																			.charAt(0)) + cla_f
															.getName()
															.substring(1))
															.equals(cla_str)) {

												// An "end" field always gets "true", and its element
												// text is not read.
												if (cla_f.getName().equals(
														"end")) {

													cla_m.invoke(cla_app,
															"true");
												} else {
													cla_m.invoke(cla_app,
															pullparser
																	.nextText());
												}
											}
										}
									}

								} else {
									// <empty> drops the current bean, so null is added at the
									// following </obj>.
									if (tagName != null && tagName.equals("empty")) {
										cla_app = null;
									}
								}
							}
						}

						break;
					case XmlPullParser.END_TAG:

						// 解析表一个元素名称
						String name_title = pullparser.getName();

						// Each </obj> adds the current bean to the result and starts a new one.
						if (pullparser.getName().equals("obj")) {

							if (name_title != null) {
								nlist.add(cla_app);
								cla_app = cla.newInstance();
							}
						}

						break;
					case XmlPullParser.TEXT:
						break;
					}
					eventType = pullparser.next();
				}
			} catch (Exception e) {
				// Errors end parsing, and the list returned holds what was collected so far.
				e.printStackTrace();
			}
		}
		return nlist;
	}
	/**
	 *@describe 获取解析XML的CODE
	 */
	public static Map<String, String> getResultCode(String xmlString) throws Exception {

		// Collects the text of the code, totalCount, virtualId, platformRecordId and message tags.
		// A tag that is absent has no key, and a repeated tag keeps its last value.
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser pullparser = Xml.newPullParser();
		StringReader strrader = new StringReader(xmlString);
		pullparser.setInput(strrader);
		int eventType = pullparser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				// After nextText, getName still returns the same name (now from the end tag), so
				// the later checks in this case compare against that same tag.
				if ("code".equals(pullparser.getName())) {
					map.put(pullparser.getName(), pullparser.nextText());
				}
				if ("totalCount".equals(pullparser.getName())) {
					map.put(pullparser.getName(), pullparser.nextText());
				} 

				if ("virtualId".equals(pullparser.getName())) {
					map.put(pullparser.getName(), pullparser.nextText());
				}
				
				if ("platformRecordId".equals(pullparser.getName())) {
					map.put(pullparser.getName(), pullparser.nextText());
				}
				
				if ("message".equals(pullparser.getName())) {
					map.put(pullparser.getName(), pullparser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.TEXT:
				break;
			}
			eventType = pullparser.next();
		}
		return map;
	}

	
	/**
	 * Builds one AnnouncementBean per obj element, and returns only those that got an
	 * announcementId; parser errors are thrown to the caller.
	 */
	public static List<AnnouncementBean> getAnnounLists(String xmlString)throws XmlPullParserException, IOException {

		List<AnnouncementBean> announsList = new ArrayList<AnnouncementBean>();
		XmlPullParser pullparser = Xml.newPullParser();
		AnnouncementBean announBean = null;
		// Counts the content tags handled so far, so the n-th content tag reads the n-th slice of
		// the raw string.
		int contentIndex = 0;
		StringReader strreader = new StringReader(xmlString);
		pullparser.setInput(strreader);
		int eventType = pullparser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String info = pullparser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if ("obj".equals(info)) {
					    announBean = new AnnouncementBean();
						
				} else if ("announcementId".equals(pullparser.getName())) {	
					announBean.setAnnouncementID(pullparser.nextText());
				} else if ("title".equals(pullparser.getName())) {	
					announBean.setTitle(pullparser.nextText());
				} else if ("content".equals(pullparser.getName())) {
					
					// 内容直接从原始字符串中截取，保留其中的标签
					String[] annonContentArr = xmlString.split("<content>");
					// The content is taken from the raw string between this announcement's own
					// <content> (the n-th one for the n-th content tag) and the next </content>, with
					// inner markup kept, e.g. "<content><p>Hi</p></content>" gives "<p>Hi</p>".
					String[] annonContentCon = annonContentArr[++contentIndex].split("</content>");
					String annonContent = annonContentCon[0];
					
					announBean.setContent(annonContent);
						String tempInfor = "";
						// 跳过content内部的事件，直到content结束标签
						while (tempInfor == null || !tempInfor.equals("content")) {
							pullparser.next();
							tempInfor = pullparser.getName();							
						}
					
				} else if ("createTime".equals(pullparser.getName())) {
					announBean.setBeginTime(pullparser.nextText());
				} 
				break;
			case XmlPullParser.END_TAG:
				// info is the end tag's name; a record without an announcementId is not added.
				if (info.equals("obj") && info != null && announBean != null && announBean.getAnnouncementID() != null) {
					announsList.add(announBean);
				}
				break;
			case XmlPullParser.TEXT:
				
				break;
			}
			eventType = pullparser.next();
		}
		return announsList;
	}
	
	/**  
	 * 匹配指定属性 
	* points: it would return appointString=appoint value of appointString 
	* @param xmlString
	* @param appointString
	* @return
	* @throws Exception
	 */
	public static  Map<String, String> getAppointParam(String xmlString,String appointString) throws Exception {

		// Returns the text of the named tag as the map's only key. If the tag repeats, the last
		// value wins; if it is missing, the map is empty.
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser pullparser = Xml.newPullParser();
		StringReader strrader = new StringReader(xmlString);
		pullparser.setInput(strrader);
		int eventType = pullparser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if (appointString.equals(pullparser.getName())) {
					map.put(appointString, pullparser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.TEXT:
				break;
			}
			eventType = pullparser.next();
		}
		return map;
	}
	
	/**  
	 * 匹配成对属性
	 * points: map's key = value of pairStringLeft, map's value = value of the following pairStringRight
	* @param xmlString
	* @param pairStringLeft
	* @param pairStringRight
	* @return
	* @throws Exception
	 */
	public static  Map<String, String> getPairParam(String xmlString,String pairStringLeft,String pairStringRight) throws Exception {

		// Pairs each left-tag text with the text of the right tag after it. For example
		// <k>a</k><v>1</v><k>b</k><v>2</v> with "k","v" gives {a=1, b=2}.
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser pullparser = Xml.newPullParser();
		StringReader strrader = new StringReader(xmlString);
		pullparser.setInput(strrader);
		int eventType = pullparser.getEventType();
		// Holds the latest left value. A right tag that comes before any left tag is stored under
		// the key null, which HashMap accepts.
		String tempLeftString = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if (pairStringLeft.equals(pullparser.getName())) {
					tempLeftString = pullparser.nextText();
					// A left tag with no right tag after it keeps the value "".
					map.put(tempLeftString, "");
				}
				if (pairStringRight.equals(pullparser.getName())) {
					map.put(tempLeftString, pullparser.nextText());
				}				
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.TEXT:
				break;
			}
			eventType = pullparser.next();
		}
		return map;
	}

	/**
	 * 解析Xml获取Message
	 * 
	 * @param xmlString
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static  RegisterBean getMessage(String xmlString)
			throws XmlPullParserException, IOException {

		// Stays null when there is no message tag; a new bean is made for each message tag, so the
		// last one is returned.
		RegisterBean registerBean = null;
		XmlPullParser pullparser = Xml.newPullParser();
		StringReader strreader = new StringReader(xmlString);
		pullparser.setInput(strreader);
		int eventType = pullparser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String info = pullparser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if ("message".equals(info)) {
					registerBean = new RegisterBean();
					registerBean.setMessage(pullparser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.TEXT:
				break;
			}
			eventType = pullparser.next();
		}
		return registerBean;
	}

}
