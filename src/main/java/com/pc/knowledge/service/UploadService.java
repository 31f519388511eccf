/*
 * Background service that sends queued question, paper and company posts to the server and writes
 * the outcome back into SharedPreferences. Each kind of post is stored as entries in its own
 * preferences file. On start the service scans all three files for entries with status 1, and it
 * registers listeners that send any entry later saved with status 1. Each release method builds a
 * form, sends it as multipart when there are files, tags the request config with key 1, 2 or 3,
 * and then marks the entry 2. The injected response handlers switch on that key: success removes
 * the entry, a server rejection marks it 5 with the message, and a network failure marks it 3.
 */
package com.pc.knowledge.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.widget.Toast;

import com.android.pc.ioc.image.ImageCache;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.util.ContextUtils;
import com.android.pc.util.Handler_Json;
import com.android.pc.util.Handler_SharedPreferences;
import com.android.pc.util.MD5;
import com.pc.knowledge.app.App;
import com.pc.knowledge.entity.ReleaseCompanyEntity;
import com.pc.knowledge.entity.ReleasePaperEntity;
import com.pc.knowledge.entity.ReleaseQuestionEntity;
import com.pc.knowledge.util.BitmapCache;
import com.pc.knowledge.util.Constant;
import com.pc.knowledge.util.StringEscapeUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class UploadService extends Service
{

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported, so the service can only be driven through startService.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// Called on every start, before the listeners are registered and the pending scan runs.
		ContextUtils.getCreateInvokers(getClass());
		// SharedPreferences keeps listeners in a weak map, so registering again on a repeated
		// start adds no duplicate. The strong field references below are what keep the listeners
		// alive.
		getSharedPreferences(Constant.Upload.getQuestionData(), Service.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(lister);
		getSharedPreferences(Constant.Upload.getPaperData(), Service.MODE_PRIVATE).registerOnSharedPreferenceChangeListener( paper_lister);
		getSharedPreferences(Constant.Upload.getCompanyData(), Service.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(company_lister);
		// Resumes entries that were queued while the service was not running. Each map is keyed by
		// the entry key, and that key is passed on and sent to the server as "key".
		HashMap<String, ReleaseQuestionEntity> map = Handler_SharedPreferences.readObject(Constant.Upload.getQuestionData());
		for (String key : map.keySet())
		{
			ReleaseQuestionEntity entity = map.get(key);
			if (entity.getStatus() == 1) releaseQuestion(key, entity);
		}
		HashMap<String, ReleasePaperEntity> papers = Handler_SharedPreferences.readObject(Constant.Upload.getPaperData());
		for (String key : papers.keySet())
		{
			ReleasePaperEntity entity = papers.get(key);
			if (entity.getStatus() == 1) releasePaper(key, entity);
		}
		HashMap<String, ReleaseCompanyEntity> companys = Handler_SharedPreferences.readObject(Constant.Upload.getCompanyData());
		for (String key : companys.keySet())
		{
			ReleaseCompanyEntity entity = companys.get(key);
			if (entity.getStatus() == 1) releaseCompany(key, entity);
		}
	}

	private long last_time = 0;

	@Override
	public void onDestroy()
	{
		// Detaches the same listener instances registered in onStart. Once detached, saves no
		// longer trigger uploads.
		getSharedPreferences(Constant.Upload.getQuestionData(), Service.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(lister);
		getSharedPreferences(Constant.Upload.getPaperData(), Service.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener( paper_lister);
		getSharedPreferences(Constant.Upload.getCompanyData(), Service.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(company_lister);
	}

	SharedPreferences.OnSharedPreferenceChangeListener lister = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			// A removed key also fires this callback; contains() filters out those removals, so
			// only writes are handled.
			if (sharedPreferences.contains(key))
			{
				ReleaseQuestionEntity entity = Handler_SharedPreferences.readObject(sharedPreferences, key);
				// The status check keeps the write made after sending (status 2), and the writes
				// made by the result handlers (3 or 5), from sending the entry again.
				if (entity.getStatus() == 1) releaseQuestion(key, entity);
			}
		}
	};
	SharedPreferences.OnSharedPreferenceChangeListener paper_lister = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			if (sharedPreferences.contains(key))
			{
				ReleasePaperEntity entity = Handler_SharedPreferences.readObject(sharedPreferences, key);
				if (entity.getStatus() == 1) releasePaper(key, entity);
			}
		}
	};

	SharedPreferences.OnSharedPreferenceChangeListener company_lister = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			if (sharedPreferences.contains(key))
			{
				ReleaseCompanyEntity entity = Handler_SharedPreferences.readObject(sharedPreferences, key);
				if (entity.getStatus() == 1) releaseCompany(key, entity);
			}
		}
	};

	/**
	 * Builds the company form and sends it under config key 3. resultOK and resultErr use that key
	 * to find the company preferences file.
	 */
	private void releaseCompany(String key, ReleaseCompanyEntity releaseCompanyEntity)
	{
		// 公司直接发布
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("companyName", releaseCompanyEntity.getTitle());
		params.put("content", StringEscapeUtils.escapeJava(releaseCompanyEntity.getContent()));
		// Defaults to an empty logo. The next step replaces it with the MD5 of the logo path, and
		// that MD5 is also the name of the logo's file part.
		params.put("logo", "");
		params.put("key", key);
		if (releaseCompanyEntity.getLogo() != null)
		{
			params.put("logo", MD5.Md5(releaseCompanyEntity.getLogo()));
		}
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig config = Constant.getInternetConfig();
		config.setKey(3);
		// Uses multipart only when there are images or a logo; otherwise it sends a plain form.
		if (releaseCompanyEntity.getImages().size() != 0 || releaseCompanyEntity.getLogo() != null)
		{
			// 图片不为空
			HashMap<String, File> files = new HashMap<String, File>();
			for (int i = 0; i < releaseCompanyEntity.getImages().size(); i++)
			{
				File file = new File(releaseCompanyEntity.getImages().get(i));
				// Image paths whose file is missing are dropped. The logo file below is added
				// without that check.
				if (file.exists())
				{
					files.put(MD5.Md5(releaseCompanyEntity.getImages().get(i)), file);
				}
			}
			if (releaseCompanyEntity.getLogo() != null)
			{
				files.put(MD5.Md5(releaseCompanyEntity.getLogo()), new File(releaseCompanyEntity.getLogo()));
			}
			FastHttpHander.ajaxForm("https://mb.upload.example/konwledge/phone/front/company/addCompany", params, files, config, this);
		}
		else
		{
			FastHttpHander.ajax("https://mb.upload.example/konwledge/phone/front/company/addCompany", params, config, this);
		}
		Toast.makeText(this, "开始上传，点击右上角查看", Toast.LENGTH_LONG).show();
		// Marks the entry as sending. The save goes under getName(), not under the key parameter.
		releaseCompanyEntity.setStatus(2);
		Handler_SharedPreferences.saveObject(Constant.Upload.getCompanyData() , releaseCompanyEntity.getName(), releaseCompanyEntity);
	}

	/**
	 * Builds the question form and sends it under config key 1. If the entry has a files string,
	 * the matching images are scaled and attached.
	 */
	private void releaseQuestion(final String key, ReleaseQuestionEntity entity)
	{
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("questionTitle", entity.getQuestionTitle());
		params.put("quesitonContent", StringEscapeUtils.escapeJava(entity.getQuesitonContent()));
		params.put("companyId", entity.getCompanyId());
		params.put("limitTime", entity.getLimitTime());
		// Gold and point are mutually exclusive. A non-empty gold sends point "0"; otherwise gold
		// is "0" and the entry's point is used.
		if (entity.getGold() != null && entity.getGold().length() > 0)
		{
			params.put("gold", entity.getGold());
			params.put("point", "0");
		}
		else
		{
			params.put("gold", "0");
			params.put("point", entity.getPoint());
		}
		// When a template is present, each field is sent only if non-null. template_isDefault is
		// always sent, as "1" or "0".
		if(entity.getTemplates() != null)
		{
			params.put("template", "1");
			if(entity.getTemplates().getId() != null)
				params.put("template_id", entity.getTemplates().getId());
			if(entity.getTemplates().getName() != null)
				params.put("template_name", entity.getTemplates().getName());
			if(entity.getTemplates().getPatternId() != null)
				params.put("template_patternId", entity.getTemplates().getPatternId());
			if(entity.getTemplates().getTimeLimit() != null)
				params.put("template_timeLimit", entity.getTemplates().getTimeLimit());
			if(entity.getTemplates().getPayType() != null)
				params.put("template_payType", entity.getTemplates().getPayType());
			if(entity.getTemplates().getPayNum() != null)
				params.put("template_payNum", entity.getTemplates().getPayNum());
			if(entity.getTemplates().getIsDefault())
				params.put("template_isDefault", "1");
			else
				params.put("template_isDefault", "0");
		}
		params.put("patternId", entity.getPatternId());
		params.put("key", key);
		params.put("inviteUserId", entity.getInviteUserId());
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig internetConfig = Constant.getInternetConfig();
		internetConfig.setKey(1);
		if (entity.getFiles() != null && entity.getFiles().length() > 0)
		{
			// 有文件
			HashMap<String, File> files = new HashMap<String, File>();
			// The files string holds entries separated by ">", each written as "partName<path".
			// For example, "a</x.jpg>b</y.jpg" yields parts a and b.
			String[] files_path = entity.getFiles().split(">");
			for (String file_data : files_path)
			{
				if (file_data.contains("<"))
				{
					String[] data = file_data.split("<");
					// Entries without exactly one "<" are ignored. Only files that exist are
					// scaled, and the scaled copy is uploaded under the given part name.
					if (data.length == 2)
					{
						File file = new File(data[1]);
						if (file.exists()) files.put(data[0], new File(scaleImage(data[1])));
					}
				}
			}
			internetConfig.setProgress(new FastHttp.Progress()
			{
				@Override
				public void progress(int progress)
				{
				}
			});
			FastHttpHander.ajaxForm("https://mb.upload.example/konwledge/phone/front/question/addQuestion", params, files, internetConfig, this);
		}
		else
		{
			FastHttpHander.ajax("https://mb.upload.example/konwledge/phone/front/question/addQuestion", params, internetConfig, this);
		}

		Toast.makeText(this, "开始上传，点击右上角查看", Toast.LENGTH_LONG).show();
		entity.setStatus(2);
		Handler_SharedPreferences.saveObject(Constant.Upload.getQuestionData() , entity.getName(), entity);
	}

	/**
	 * Builds the paper form with one numbered group of fields per question, sent under config key
	 * 2. Indexes start at 1.
	 */
	private void releasePaper(String key, ReleasePaperEntity entity)
	{
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("key", key);
		params.put("companyId", entity.getCompanyId());
		params.put("jobId", entity.getJobId());
		params.put("jobLevelId", entity.getJobLevelId());
		params.put("price", entity.getPrice());
		params.put("count", entity.getCount());
		params.put("describes", StringEscapeUtils.escapeJava(entity.getDescribe()));
		params.put("sessionid", App.app.getSetting().getSessionId());
		InternetConfig internetConfig = Constant.getInternetConfig();
		internetConfig.setKey(2);
		HashMap<String, File> files = new HashMap<String, File>();
		int count = 1;
		// Each question map may hold "only" (an image-only question), or "title" with an optional
		// "answer". The isTitlePhoto and isAnswerPhoto flags ("1" or "0") say whether those values
		// are image paths.
		for (HashMap<String, String> data : entity.getQuestion())
		{
			if (data.containsKey("only"))
			{
				// 只有图片的题目
				String path = scaleImage(data.get("only"));
				File file = new File(path);
				if (file.exists())
				{
					// Image-only questions get type 5. The image's part name is the MD5 of the
					// scaled path, so the server can pair onlyphoto with its file.
					params.put("type" + count, "5");
					params.put("onlyphoto" + count, MD5.Md5(path));
					files.put(MD5.Md5(path), file);
				}
				else continue;
			}
			if (data.containsKey("title"))
			{
				String isTitlePhoto = "0";// 内容类型
				// 是否包含图片，0不包含，1包含
				if (data.containsKey("isTitlePhoto")) isTitlePhoto = data.get("isTitlePhoto");
				// With a photo title, the type is 4 when there is no answer and 1 when there is
				// one. The answer branch may then overwrite that type.
				if (isTitlePhoto.equals("1"))
				{
					// 标题包含图片
					String path = scaleImage(data.get("title"));
					File file = new File(path);
					if (file.exists())
					{
						if (!data.containsKey("answer"))
						{
							params.put("type" + count, "4");
							params.put("onlyphoto" + count, MD5.Md5(path));
						}
						else
						{
							params.put("type" + count, "1");
							params.put("title" + count, MD5.Md5(path));
						}
						files.put(MD5.Md5(path), file);
					}
					else continue;
				}
				else
				{
					// 标题不包含图片
					params.put("type" + count, "0");
					params.put("title" + count, StringEscapeUtils.escapeJava(data.get("title")));
				}
				// The answer decides the final type. Photo title plus photo answer gives 3; text
				// title plus photo answer gives 2; photo title plus text answer gives 1; text both
				// gives 0. Example: a text title with a photo answer sends type1 "2", the escaped
				// title as title1, and the image MD5 as content1.
				if (data.containsKey("answer"))
				{
					// 包含答案
					String isAnswerPhoto = "0";// 内容类型
					// 是否包含图片，0不包含，1包含
					if (data.containsKey("isAnswerPhoto")) isAnswerPhoto = data.get("isAnswerPhoto");
					if (isAnswerPhoto.equals("1"))
					{
						// 内容包含图片
						String path = scaleImage(data.get("answer"));
						File file = new File(path);
						if (file.exists())
						{
							params.put("type" + count, isTitlePhoto.equals("1") ? "3" : "2");
							params.put("content" + count, MD5.Md5(path));
							files.put(MD5.Md5(path), file);
						}
						else continue;
					}
					else
					{
						// 内容不包含图片
						params.put("type" + count, isTitlePhoto.equals("1") ? "1" : "0");
						params.put("content" + count,  StringEscapeUtils.escapeJava(data.get("answer")));
					}
				}
			}
			count++;
		}
		Toast.makeText(this, "开始上传，点击右上角查看", Toast.LENGTH_LONG).show();
		// All questions share one files map. If no image survived, the paper goes as a plain form.
		if(files.size() > 0)
		{
			FastHttpHander.ajaxForm("https://mb.upload.example/konwledge/phone/front/paper/add", params, files, internetConfig, this);
		}
		else
		{
			FastHttpHander.ajax("https://mb.upload.example/konwledge/phone/front/paper/add", params, internetConfig, this);
		}
		entity.setStatus(2);
		Handler_SharedPreferences.saveObject(Constant.Upload.getPaperData() , entity.getName(), entity);
	}

	// 图片压缩
	public String scaleImage(String filePath)
	{
		File file = new File(filePath);
		if (file.exists())
		{
			// 文件存在
			// 得到新的文件名
			File cache = new File(ImageCache.getExternalCacheDir(this).getPath() + "/" + file.getName());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the dimensions, which computeSampleSize needs before the
			// real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inSampleSize = BitmapCache.computeSampleSize(options, 720, 691200);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			BitmapCache.compressBmpToFile(bitmap, cache);
			// The bitmap is recycled right after it is written to the cache file, since only the
			// file is used afterwards.
			bitmap.recycle();
			filePath = cache.getPath();
		}
		return filePath;
	}

	/**
	 * Called for HTTP success responses. getKey() is the value set on the request config, so 1, 2
	 * and 3 map to the question, paper and company files.
	 */
	@InjectHttpOk
	private void resultOK(ResponseEntity entity)
	{
		String content = entity.getContentAsString();
		// An empty body is handled exactly like a network failure, so the entry ends up with
		// status 3.
		if (content == null || content.trim().length() == 0)
		{
			resultErr(entity);
			return;
		}
		switch (entity.getKey())
		{
		case 1:
			// result() shows the server's message and returns false on status 0. The response is
			// then parsed again to store the failure on the entry.
			if (content == null || content.trim().length() <= 0 || !result(content))
			{
				HashMap<String, Object> data = (HashMap<String, Object>) Handler_Json.JsonToCollection(content);
				int status = Integer.valueOf(data.get("status").toString());
				
				// Only a status 0 reply updates the entry, to 5 with the server message. For the
				// message "valid", the returned data is kept as valid content as well.
				if (status == 0 && entity.getParams().containsKey("key"))
				{
					String key = entity.getParams().get("key");
					ReleaseQuestionEntity questionEntity = Handler_SharedPreferences.readObject(Constant.Upload.getQuestionData(), key);
					questionEntity.setStatus(5);
					questionEntity.setMsg(data.get("msg").toString());
					if (data.get("msg").toString().equals("valid")) questionEntity.setValid_content(data.get("data").toString());
					Handler_SharedPreferences.saveObject(Constant.Upload.getQuestionData(), key, questionEntity);
				}
				Toast.makeText(this, "发布题目失败，点击右上角查看", Toast.LENGTH_LONG).show();
				return;
			}
			if (entity.getParams().containsKey("key"))
			{
				String key = entity.getParams().get("key");
				// On success the entry is removed from its file, using the key echoed from the
				// request params.
				Handler_SharedPreferences.removeSharedPreferences(Constant.Upload.getQuestionData(), key);
			}
			if (entity.getConfig().getFiles() != null)
			{
				// The uploaded files are only marked for deletion when the JVM exits; they are not
				// removed now.
				for (File file : entity.getConfig().getFiles().values())
					file.deleteOnExit();
			}
			HashMap<String, Object> data = (HashMap<String, Object>) Handler_Json.JsonToCollection(content);
			if (data.containsKey("data"))
			{
				HashMap<String, String> result = (HashMap<String, String>) data.get("data");
			}
			Toast.makeText(this, "发布题目成功" , Toast.LENGTH_LONG).show();
			break;
		case 2:
			if (content == null || content.trim().length() <= 0 || !result(content))
			{
				data = (HashMap<String, Object>) Handler_Json.JsonToCollection(content);
				int status = Integer.valueOf(data.get("status").toString());
				
				if (status == 0 && entity.getParams().containsKey("key"))
				{
					String key = entity.getParams().get("key");
					ReleasePaperEntity paperEntity = Handler_SharedPreferences.readObject(Constant.Upload.getPaperData(), key);
					paperEntity.setStatus(5);
					paperEntity.setMsg(data.get("msg").toString());
					if (data.get("msg").toString().equals("valid")) paperEntity.setValid_content(data.get("data").toString());
					Handler_SharedPreferences.saveObject(Constant.Upload.getPaperData(), key, paperEntity);
				}
				Toast.makeText(this, "发布套题失败，点击右上角查看", Toast.LENGTH_LONG).show();
				return;
			}
			// A paper that succeeds is removed, and the success toast appears only when the
			// request carried a key.
			if (entity.getParams().containsKey("key"))
			{
				String key = entity.getParams().get("key");
				Handler_SharedPreferences.removeSharedPreferences(Constant.Upload.getPaperData(), key);
				Toast.makeText(this, "发布套题成功", Toast.LENGTH_LONG).show();
			}
			break;
		case 3:
			if (content == null || content.trim().length() <= 0 || !result(content))
			{
				data = (HashMap<String, Object>) Handler_Json.JsonToCollection(content);
				int status = Integer.valueOf(data.get("status").toString());
				
				if (status == 0 && entity.getParams().containsKey("key"))
				{
					String key = entity.getParams().get("key");
					ReleaseCompanyEntity companyEntity = Handler_SharedPreferences.readObject(Constant.Upload.getCompanyData(), key);
					companyEntity.setStatus(5);
					companyEntity.setMsg(data.get("msg").toString());
					if (data.get("msg").toString().equals("valid")) companyEntity.setValid_content(data.get("data").toString());
					Handler_SharedPreferences.saveObject(Constant.Upload.getCompanyData(), key, companyEntity);
				}
				Toast.makeText(this, "发布公司失败，点击右上角查看", Toast.LENGTH_LONG).show();
				return;
			}
			// Company success works the same way, but the toast says the company now waits for
			// approval.
			if (entity.getParams().containsKey("key"))
			{
				String key = entity.getParams().get("key");
				Handler_SharedPreferences.removeSharedPreferences(Constant.Upload.getCompanyData(), key);
				Toast.makeText(this, "发布公司成功，等待审核", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true unless the body is empty or the parsed "status" is 0. It expects a JSON object
	 * whose "status" and, on error, "msg" are present.
	 */
	protected boolean result(String content)
	{
		if (content == null || content.trim().length() == 0) return false;
		HashMap<String, Object> data = (HashMap<String, Object>) Handler_Json.JsonToCollection(content);
		int status = Integer.valueOf(data.get("status").toString());
		if (status == 0)
		{
			// 发生错误
			String str = data.get("msg").toString();
			// The server message "valid" is shown as a fixed text saying the post contains
			// disallowed words.
			if (str.equals("valid")) str = "发布失败，含有不合法的文字";
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Called for network errors, and by resultOK when the body is empty. It marks the keyed entry
	 * with status 3 and a retry message. A status of 3 is not 1, so the listeners do not resend
	 * it.
	 */
	@InjectHttpErr
	private void resultErr(ResponseEntity entity)
	{
		
		switch (entity.getKey())
		{
		case 1:
			if (entity.getParams().containsKey("key"))
			{
				String key = entity.getParams().get("key");
				ReleaseQuestionEntity questionEntity = Handler_SharedPreferences.readObject(Constant.Upload.getQuestionData(), key);
				questionEntity.setStatus(3);
				questionEntity.setMsg("网络连接失败，请重试");
				Handler_SharedPreferences.saveObject(Constant.Upload.getQuestionData(), key, questionEntity);
			}
			break;
		case 2:
			if (entity.getParams().containsKey("key"))
			{
				String key = entity.getParams().get("key");
				ReleasePaperEntity paperEntity = Handler_SharedPreferences.readObject(Constant.Upload.getPaperData(), key);
				paperEntity.setStatus(3);
				paperEntity.setMsg("网络连接失败，请重试");
				Handler_SharedPreferences.saveObject(Constant.Upload.getPaperData(), key, paperEntity);
			}
			break;
		case 3:
			if (entity.getParams().containsKey("key"))
			{
				String key = entity.getParams().get("key");
				ReleaseCompanyEntity companyEntity = Handler_SharedPreferences.readObject(Constant.Upload.getCompanyData(), key);
				companyEntity.setStatus(3);
				companyEntity.setMsg("网络连接失败，请重试");
				Handler_SharedPreferences.saveObject(Constant.Upload.getCompanyData(), key, companyEntity);
			}
			break;
		default:
			break;
		}
	}
}
