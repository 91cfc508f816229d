package com.arcsoft.photoshow.host;

import static com.arcsoft.photoshow.host.ShadowNativeBridge.bridge;
import static com.arcsoft.photoshow.host.ShadowNativeBridge.later;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.arcsoft.photoshow.DBAdapter;
import com.arcsoft.photoshow.MediaImage;
import com.arcsoft.photoshow.PhotoJournalNativeBridge;
import com.arcsoft.photoshow.ProcessTemplateXML;
import com.arcsoft.photoshow.WeekItem;
import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Part of the app-core stand-in (see ShadowNativeBridge): the device photos, the albums kept in
 * project files, the templates and playback. It keeps just the state its callers need.
 *
 * An album is kept in a project file, registered in the app's database (AddOneDBProject):
 * personal albums under PERSONAL_PROJECT_DIR, friends' albums under FRIEND_PROJECT_DIR. The file:
 * <pre>
 * &lt;project name="Trip" description="" template="1007" from="" new="false" saved="false"&gt;
 *   &lt;photo path="/sdcard/DCIM/a.jpg" size="52311" date="2011-03-05"/&gt;
 * &lt;/project&gt;
 * </pre>
 * A project file that cannot be read is a damaged album: template 0, no photos.
 */
class AppCore {
	static final String PERSONAL_PROJECT_DIR = "/sdcard/photoshow/project/manual";
	static final String FRIEND_PROJECT_DIR = "/sdcard/photoshow/download/project";
	/** Deleted template rows leave gaps in the database's ids; a longer run of missing ids ends the search. */
	private static final int MAX_TEMPLATE_ID_GAP = 100;
	/** The flag under which the app lists templates: the ones not hidden. */
	private static final int TEMPLATES_VISIBLE = 2;

	/** A photo of the device or of an album; month 1 to 12. */
	static class Photo {
		String mstrPath;
		int miSize;
		int miYear;
		int miMonth;
		int miDay;

		int dateKey() {
			return miYear * 10000 + miMonth * 100 + miDay;
		}
	}

	/** An album as its project file holds it. */
	static class Album {
		String mstrFile;
		String mName = "";
		String mDesc = "";
		String mFrom = "";
		int miTemplateId;
		boolean mbNew;
		boolean mbSave;
		final List<Photo> mPhotos = new ArrayList<Photo>();
	}

	/** An installed template as its template.xml describes it. */
	static class Template {
		int miId;
		String mstrDir;
		String mstrName;
		String mstrCategory;
		String mstrDesc;
		boolean mbMusic;
		boolean mbHidden;
	}

	/** Albums by type: 0 personal, 1 friends'. Index 0 is the newest. */
	final List<List<Album>> mAlbums = new ArrayList<List<Album>>();
	/** The photos SelSrcEngine chose; the image calls and the album calls index them. */
	List<Photo> mSource = new ArrayList<Photo>();
	final List<Template> mTemplates = new ArrayList<Template>();
	int mWidth;
	int mHeight;
	/** The show PreparePhotoShow set up: one album (iShowType 1), or a category's albums side by side (0). */
	AlbumConfig.PhotoShowData mShow;
	boolean mbPlaying;
	int miCoverStatus;

	AppCore() {
		mAlbums.add(new ArrayList<Album>());
		mAlbums.add(new ArrayList<Album>());
	}

	void InitBridge(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** Loads the albums of the project files the database lists (newest, index 0, is the last row) and reports each. */
	int InitPrjMan(Object pjMan, int width, int height) {
		RefreshTemplate();
		for (int type = 0; type < mAlbums.size(); type++) {
			List<Album> albums = mAlbums.get(type);
			albums.clear();
			int count = bridge().GetDBProjectCount(type == 0);
			for (int row = 0; row < count; row++) {
				String path = bridge().GetDBProjectPath(type == 0, row);
				if (path != null) {
					albums.add(0, readProject(path));
				}
			}
			for (int i = 0; i < albums.size(); i++) {
				final int iType = type;
				final int iIndex = i;
				later(() -> bridge().NotifyNewPrj(iType, iIndex));
			}
		}
		return 0;
	}

	// ---- albums

	Album album(int type, int index) {
		if (type < 0 || type >= mAlbums.size() || index < 0 || index >= mAlbums.get(type).size()) {
			return null;
		}
		return mAlbums.get(type).get(index);
	}

	/** The album a project file holds. */
	static Album readProject(String path) {
		Album album = new Album();
		album.mstrFile = path;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			Element project = builder.parse(new File(path)).getDocumentElement();
			album.miTemplateId = Integer.parseInt(project.getAttribute("template"));
			album.mName = project.getAttribute("name");
			album.mDesc = project.getAttribute("description");
			album.mFrom = project.getAttribute("from");
			album.mbNew = Boolean.parseBoolean(project.getAttribute("new"));
			album.mbSave = Boolean.parseBoolean(project.getAttribute("saved"));
			NodeList photos = project.getElementsByTagName("photo");
			for (int i = 0; i < photos.getLength(); i++) {
				Element element = (Element) photos.item(i);
				String[] date = element.getAttribute("date").split("-");
				Photo photo = new Photo();
				photo.mstrPath = element.getAttribute("path");
				photo.miSize = Integer.parseInt(element.getAttribute("size"));
				photo.miYear = Integer.parseInt(date[0]);
				photo.miMonth = Integer.parseInt(date[1]);
				photo.miDay = Integer.parseInt(date[2]);
				album.mPhotos.add(photo);
			}
		} catch (Exception e) {
			album = new Album();
			album.mstrFile = path;
			album.mName = new File(path).getName().replaceFirst("\\.xml$", "");
		}
		return album;
	}

	/** Writes the album to its project file. */
	static boolean writeProject(Album album) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<project");
		attribute(xml, "name", album.mName);
		attribute(xml, "description", album.mDesc);
		attribute(xml, "template", "" + album.miTemplateId);
		attribute(xml, "from", album.mFrom);
		attribute(xml, "new", "" + album.mbNew);
		attribute(xml, "saved", "" + album.mbSave);
		xml.append(">\n");
		for (Photo photo : album.mPhotos) {
			xml.append("\t<photo");
			attribute(xml, "path", photo.mstrPath);
			attribute(xml, "size", "" + photo.miSize);
			attribute(xml, "date", date(photo.miYear, photo.miMonth, photo.miDay));
			xml.append("/>\n");
		}
		xml.append("</project>\n");
		File file = new File(album.mstrFile);
		file.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			out.write(xml.toString());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void attribute(StringBuilder xml, String name, String value) {
		xml.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;")
				.replace("\"", "&quot;").replace("\n", "&#10;").replace("\t", "&#9;")).append('"');
	}

	static String date(int year, int month, int day) {
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	/**
	 * Keeps a new album: writes its project file (under a free name in its type's folder unless it
	 * has one), registers the file in the app's database and makes it the newest album (index 0).
	 */
	int addAlbum(int type, Album album) {
		if (album.mstrFile == null) {
			File dir = new File(type == 0 ? PERSONAL_PROJECT_DIR : FRIEND_PROJECT_DIR);
			int n = 1;
			while (new File(dir, "album" + n + ".xml").exists()) {
				n++;
			}
			album.mstrFile = new File(dir, "album" + n + ".xml").getPath();
		}
		if (!writeProject(album) || bridge().AddOneDBProject(type == 0, album.mstrFile) != 0) {
			return -1;
		}
		mAlbums.get(type).add(0, album);
		return 0;
	}

	/** The first count photos of the source that the indexes name. */
	private List<Photo> sourcePhotos(int[] indexes, int count) {
		List<Photo> photos = new ArrayList<Photo>();
		for (int i = 0; i < count && i < indexes.length; i++) {
			if (indexes[i] >= 0 && indexes[i] < mSource.size()) {
				photos.add(mSource.get(indexes[i]));
			}
		}
		return photos;
	}

	int NewAlbum(int type, String name, int templateId, int[] photos, int count) {
		Album album = new Album();
		album.mName = name;
		album.miTemplateId = templateId;
		album.mPhotos.addAll(sourcePhotos(photos, count));
		if (album.mPhotos.isEmpty()) {
			return -1;
		}
		return addAlbum(type, album);
	}

	/** A null description keeps the album's one. */
	int EditAlbum(int type, int index, int templateId, String description, int[] photos, int count) {
		Album album = album(type, index);
		if (album == null) {
			return -1;
		}
		List<Photo> chosen = sourcePhotos(photos, count);
		album.mPhotos.clear();
		album.mPhotos.addAll(chosen);
		album.miTemplateId = templateId;
		if (description != null) {
			album.mDesc = description;
		}
		return writeProject(album) ? 0 : -1;
	}

	int GetAlbumCount(int type) {
		return type == 0 || type == 1 ? mAlbums.get(type).size() : 0;
	}

	int GetAlbumInfo(int type, int index, Object info) {
		Album album = album(type, index);
		if (album == null) {
			return -1;
		}
		AlbumConfig.AlbumInfo aIf = (AlbumConfig.AlbumInfo) info;
		aIf.mName = album.mName;
		aIf.mDesc = album.mDesc;
		aIf.mFrom = album.mFrom;
		aIf.miTemplateId = album.miTemplateId;
		aIf.miProperty = type;
		aIf.mbNew = album.mbNew;
		aIf.mbSave = album.mbSave;
		aIf.miPhotoNum = album.mPhotos.size();
		aIf.mCoverPhoto = album.mPhotos.isEmpty() ? "" : album.mPhotos.get(0).mstrPath;
		aIf.mstrStartTime = "";
		aIf.mstrEndTime = "";
		aIf.miTotalSize = 0;
		Photo first = null;
		Photo last = null;
		for (Photo photo : album.mPhotos) {
			aIf.miTotalSize += photo.miSize;
			first = first == null || photo.dateKey() < first.dateKey() ? photo : first;
			last = last == null || photo.dateKey() > last.dateKey() ? photo : last;
		}
		if (first != null) {
			aIf.mstrStartTime = date(first.miYear, first.miMonth, first.miDay);
			aIf.mstrEndTime = date(last.miYear, last.miMonth, last.miDay);
		}
		Template template = template(album.miTemplateId);
		aIf.mstrTemplatePath = template == null ? "" : template.mstrDir;
		return 0;
	}

	/** Keeps the name and description, and a friend's album's new and saved marks. */
	int SetProjectInfo(int index, int type, Object info) {
		Album album = album(type, index);
		if (album == null) {
			return -1;
		}
		AlbumConfig.AlbumInfo aIf = (AlbumConfig.AlbumInfo) info;
		album.mName = aIf.mName;
		album.mDesc = aIf.mDesc == null ? "" : aIf.mDesc;
		album.mbNew = aIf.mbNew;
		album.mbSave = aIf.mbSave;
		return writeProject(album) ? 0 : -1;
	}

	int DeletePhotoJournal(int type, int index) {
		Album album = album(type, index);
		if (album == null) {
			return -1;
		}
		mAlbums.get(type).remove(index);
		new File(album.mstrFile).delete();
		bridge().DeleteOneDBProject(type == 0, album.mstrFile);
		return 0;
	}

	int RenamePhotoJournal(int type, int index, String name) {
		Album album = album(type, index);
		if (album == null) {
			return -1;
		}
		album.mName = name;
		return writeProject(album) ? 0 : -1;
	}

	/** A template that came with an album is kept next to its project file, as a .zip of the same name. */
	String GetProjectTemplatePath(int type, int index) {
		Album album = album(type, index);
		return album == null ? null : album.mstrFile.replaceFirst("\\.xml$", "") + ".zip";
	}

	/** Reads the album's project file again. */
	int RefreshProject(int type, int index) {
		Album album = album(type, index);
		if (album == null) {
			return -1;
		}
		mAlbums.get(type).set(index, readProject(album.mstrFile));
		return 0;
	}

	// ---- playback (nothing is drawn)

	/** The show is ready after the call returns; one album that does not exist cannot be shown. */
	int PreparePhotoShow(Object surface, Object data) {
		final AlbumConfig.PhotoShowData show = (AlbumConfig.PhotoShowData) data;
		if (show.iShowType == 1 && album(show.iShowCategory, show.iShowPrjIndex) == null) {
			return -1;
		}
		mShow = show;
		mbPlaying = false;
		later(() -> bridge().NotifyPhotoShowReady(show.iShowCategory, show.iShowPrjIndex));
		return 0;
	}

	int StartPhotoShow() {
		mbPlaying = mShow != null;
		return mbPlaying ? 0 : -1;
	}

	int EndPhotoShow() {
		mShow = null;
		mbPlaying = false;
		return 0;
	}

	/**
	 * Touches on the show: 3 down, 1 move, 2 up. Up answers the album under x, the albums standing
	 * side by side in equal slots across the width the show was prepared with; -1 for none.
	 */
	int PhotoAlbumsMsgProc(int code, int x, int y) {
		if (code != 2) {
			return 0;
		}
		int count = mShow == null ? 0 : GetAlbumCount(mShow.iShowCategory);
		if (count == 0 || x < 0 || x >= mShow.iW) {
			return -1;
		}
		return x * count / mShow.iW;
	}

	int GetPhotoCoverStatus() {
		return miCoverStatus;
	}

	int SwitchPhotoCoverStatus(int status) {
		miCoverStatus = status;
		return 0;
	}

	// ---- photos

	/** The device's photos in the order of the app's list of them (MediaImage). */
	List<Photo> devicePhotos() {
		PhotoJournalNativeBridge bridge = bridge();
		List<Photo> photos = new ArrayList<Photo>();
		int count = bridge.GetMediaImageCount();
		for (int i = 0; i < count; i++) {
			MediaImage.MediaImageInfo info = new MediaImage.MediaImageInfo();
			if (bridge.GetMediaImageInfo(i, info) == 0) {
				Photo photo = new Photo();
				photo.mstrPath = (String) field(info, "mstrFilePath");
				photo.miSize = (Integer) field(info, "miSize");
				photo.miYear = (Integer) field(info, "miYear");
				photo.miMonth = (Integer) field(info, "miMonth") + 1;
				photo.miDay = (Integer) field(info, "miDay");
				photos.add(photo);
			}
		}
		return photos;
	}

	/** Reads a field the app's classes keep to their package, as the native library does through JNI. */
	private static Object field(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Type -1: the device's photos; else the photos of that album. */
	int SelSrcEngine(int type, int index) {
		if (type == -1) {
			mSource = devicePhotos();
			return 0;
		}
		Album album = album(type, index);
		mSource = album == null ? new ArrayList<Photo>() : new ArrayList<Photo>(album.mPhotos);
		return album == null ? -1 : 0;
	}

	Photo photo(int index) {
		return index >= 0 && index < mSource.size() ? mSource.get(index) : null;
	}

	int GetImagesCount() {
		return mSource.size();
	}

	String GetImagePath(int index) {
		Photo photo = photo(index);
		return photo == null ? "" : photo.mstrPath;
	}

	int GetImageInfo(int index, Object info) {
		Photo photo = photo(index);
		if (photo == null) {
			return -1;
		}
		((AlbumConfig.ImageInfo) info).mSize = photo.miSize;
		((AlbumConfig.ImageInfo) info).mstrFilePath = photo.mstrPath;
		return 0;
	}

	/** The photo scaled to width x height, as ARGB pixels; null when it cannot be decoded. */
	int[] GetImageColors(int index, int width, int height) {
		Photo photo = photo(index);
		Bitmap bitmap = photo == null ? null : BitmapFactory.decodeFile(photo.mstrPath);
		if (bitmap == null) {
			return null;
		}
		int[] pixels = new int[width * height];
		Bitmap.createScaledBitmap(bitmap, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	/** Each index from first to last is answered as ready, after the call. */
	int PrepareThumbs(int first, int last) {
		for (int i = first; i <= last; i++) {
			final int index = i;
			later(() -> bridge().NotifyThumbReady(index));
		}
		return 0;
	}

	/** The years of the device's photos, newest first; their count in status[0]. */
	int GetYearsForPhotos(int[] years, int[] status) {
		TreeSet<Integer> found = new TreeSet<Integer>(Collections.reverseOrder());
		for (Photo photo : devicePhotos()) {
			found.add(photo.miYear);
		}
		int count = 0;
		for (int year : found) {
			if (count == years.length) {
				break;
			}
			years[count++] = year;
		}
		status[0] = count;
		return 0;
	}

	/**
	 * The source's photos of the year, in runs whose photos fall in one span: a day (1), a week of
	 * WeekItem's (7), a month (30) or a quarter (90). Months are 1 to 12.
	 */
	private List<CreatePhotoshowConfig.ManualCreateData> groups(int year, int days) {
		WeekItem.WeekRange[] weeks = days == 7 ? bridge().GetWeekRangeFromYear(year) : new WeekItem.WeekRange[0];
		List<CreatePhotoshowConfig.ManualCreateData> groups = new ArrayList<CreatePhotoshowConfig.ManualCreateData>();
		CreatePhotoshowConfig.ManualCreateData group = null;
		for (int i = 0; i < mSource.size(); i++) {
			Photo photo = mSource.get(i);
			if (photo.miYear != year) {
				group = null;
				continue;
			}
			int[] span = { photo.miMonth, photo.miDay, photo.miMonth, photo.miDay };
			if (days >= 90) {
				int quarterEnd = (photo.miMonth + 2) / 3 * 3;
				span = new int[] { quarterEnd - 2, 1, quarterEnd, YearMonth.of(year, quarterEnd).lengthOfMonth() };
			} else if (days >= 30) {
				span = new int[] { photo.miMonth, 1, photo.miMonth, YearMonth.of(year, photo.miMonth).lengthOfMonth() };
			}
			for (WeekItem.WeekRange week : weeks) {
				int day = photo.miMonth * 100 + photo.miDay;
				if (day >= week.miStartMonth * 100 + week.miStartDay && day <= week.miEndMonth * 100 + week.miEndDay) {
					span = new int[] { week.miStartMonth, week.miStartDay, week.miEndMonth, week.miEndDay };
					break;
				}
			}
			if (group == null || group.miStartMonth != span[0] || group.miStartDay != span[1]) {
				group = new CreatePhotoshowConfig.ManualCreateData();
				group.miFirst = i;
				group.miStartYear = year;
				group.miStartMonth = span[0];
				group.miStartDay = span[1];
				group.miEndYear = year;
				group.miEndMonth = span[2];
				group.miEndDay = span[3];
				group.mstrStartTime = date(year, span[0], span[1]);
				group.mstrEndTime = date(year, span[2], span[3]);
				groups.add(group);
			}
			group.miEnd = i;
		}
		return groups;
	}

	int GroupPhotosByTimeCount(int type, int year, int days) {
		return groups(year, days).size();
	}

	int GroupPhotosByTimeArray(int type, int year, int days, Object[] data) {
		List<CreatePhotoshowConfig.ManualCreateData> groups = groups(year, days);
		for (int i = 0; i < groups.size() && i < data.length; i++) {
			CreatePhotoshowConfig.ManualCreateData from = groups.get(i);
			CreatePhotoshowConfig.ManualCreateData to = (CreatePhotoshowConfig.ManualCreateData) data[i];
			to.mstrStartTime = from.mstrStartTime;
			to.mstrEndTime = from.mstrEndTime;
			to.miFirst = from.miFirst;
			to.miEnd = from.miEnd;
			to.miStartYear = from.miStartYear;
			to.miStartMonth = from.miStartMonth;
			to.miStartDay = from.miStartDay;
			to.miEndYear = from.miEndYear;
			to.miEndMonth = from.miEndMonth;
			to.miEndDay = from.miEndDay;
		}
		return 0;
	}

	// ---- templates

	/** Reads again the templates the app's database lists, each from its folder's template.xml. */
	int RefreshTemplate() {
		mTemplates.clear();
		PhotoJournalNativeBridge bridge = bridge();
		int count = bridge.GetDBTemplateCount();
		// GetDBTemplateInfo takes a row's _id (1, 2, ... with gaps where rows were deleted), not a position.
		for (int id = 1, found = 0; found < count && id - found <= MAX_TEMPLATE_ID_GAP; id++) {
			DBAdapter.DBTemplateInfo row = new DBAdapter.DBTemplateInfo();
			if (bridge.GetDBTemplateInfo(id, row) == 0) {
				found++;
				Template template = readTemplate((String) field(row, "mstrPath"), (Integer) field(row, "miHide") != 0);
				if (template != null) {
					mTemplates.add(template);
				}
			}
		}
		return 0;
	}

	private static Template readTemplate(String dir, boolean hide) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			ProcessTemplateXML handler = new ProcessTemplateXML();
			factory.newSAXParser().parse(new File(dir, "template.xml"), handler);
			ProcessTemplateXML.TemplateElement element = handler.getElement();
			Template template = new Template();
			template.miId = Integer.parseInt(element.strID.trim());
			template.mstrDir = new File(dir).getPath();
			template.mstrName = element.strName;
			template.mstrCategory = element.strCategory;
			template.mstrDesc = element.strDescription;
			template.mbMusic = element.strBgMusic != null && !"0".equals(element.strBgMusic.trim());
			template.mbHidden = hide || (element.strCategory != null && "hide".equals(element.strCategory.trim()));
			return template;
		} catch (Exception e) {
			return null;
		}
	}

	private List<Template> templates(int flag) {
		List<Template> templates = new ArrayList<Template>();
		for (Template template : mTemplates) {
			if (flag != TEMPLATES_VISIBLE || !template.mbHidden) {
				templates.add(template);
			}
		}
		return templates;
	}

	Template template(int id) {
		for (Template template : mTemplates) {
			if (template.miId == id) {
				return template;
			}
		}
		return null;
	}

	int GetTemplateCount(int flag) {
		return templates(flag).size();
	}

	/** The preview image is the template folder's preview.png. */
	int GetTemplateByIndex(int flag, int index, Object info) {
		List<Template> templates = templates(flag);
		if (index < 0 || index >= templates.size()) {
			return -1;
		}
		Template template = templates.get(index);
		AlbumConfig.TemplateInfo tIf = (AlbumConfig.TemplateInfo) info;
		tIf.miId = template.miId;
		tIf.mstrName = template.mstrName;
		tIf.mstrCatogery = template.mstrCategory;
		tIf.mstrDesc = template.mstrDesc;
		tIf.mHasBKMusic = template.mbMusic;
		tIf.mstrTemplatePath = new File(template.mstrDir, "preview.png").getPath();
		return 0;
	}
}
