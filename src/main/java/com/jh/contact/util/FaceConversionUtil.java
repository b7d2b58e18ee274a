/*
 * Turns bracketed emoticon tokens such as [大笑] in message text into inline bitmap spans, and
 * builds the paged data for an emoji picker. getFileText fills emojiMap, emojis and emojiLists
 * from a fixed token-to-drawable table. getExpressionString looks tokens up in emojiMap, so until
 * getFileText has run, no token is replaced. Decoded and scaled bitmaps are shared through a
 * static LruCache keyed by drawable id. preLoadEmoji walks chat or session beans to precompute
 * their spans and warm the image loader. One lazily created instance holds this state.
 */
package com.jh.contact.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jh.common.image.ImageLoader;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.contact.R;
import com.jh.contact.domain.ChatEmoji;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConversionUtil {
	/**
	 * 每一页表情的个数
	 */
	private int pageSize = 20;
	
	int index = 0;

	public Map<String, Integer> getEmojiMap() {
		return emojiMap;
	}
	/**
	 * Token to drawable id, filled by ParseData. The getter returns this live map, so callers see
	 * later reloads.
	 */
	private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

	private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();

	/**
	 * ParseData builds three pages here. With the 60-entry table, each page holds 20 emojis plus
	 * the delete key.
	 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private static FaceConversionUtil mFaceConversionUtil;
	private CellphonePropertiesUtils.Screen screen;

	private FaceConversionUtil() {

	}

	/**
	 * Creates the instance on the first call, and later calls return the same object, so all
	 * callers share its maps, lists and cached screen size.
	 */
	public static FaceConversionUtil getInstace() {
		
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	
	/**
	 * Static and created on the first getExpressionString call, so every later call reuses the
	 * same decoded bitmaps.
	 */
	private static LruCache<Integer, Bitmap> bmCache;
	
	public synchronized SpannableString getExpressionString(Context context,
			 String str) {
		if(bmCache == null){
			// The budget is one eighth of the VM's maximum heap, counted in bytes because sizeOf
			// returns each bitmap's row bytes times height. For example, a 256 MB heap gives a 32
			// MB cache.
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			int cacheSize = maxMemory / 8;
			bmCache = new LruCache<Integer, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(Integer key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
		SpannableString spannableString = new SpannableString(str);
		// 正则表达式比配字符串里是否含有表情，如： 我好[开心]呀
		String zhengze = "\\[[^\\]]{1,4}\\]";
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		// Any exception from decoding or span setting is swallowed. The caller still gets the
		// string, carrying whatever spans were set before the failure.
		try {
			dealExpression(context, spannableString, sinaPatten, 0);

		} catch (Exception e) {
		}
		return spannableString;
	}
	
	/**
	 * @Title: preLoadEmoji
	 * @Description: 预加载表情
	 */
	public static <E> void preLoadEmoji(final Context mContext,final List<E> msgs) {
		// Runs synchronously over every element. Only ChatMsgEntity and NewlyContactsDto are
		// handled; any other type is skipped.
		for(E realBean : msgs){
			if(realBean instanceof ChatMsgEntity){
				ChatMsgEntity chatMsgEntity = (ChatMsgEntity)realBean;
				String message = chatMsgEntity.getMessage();
				// The bracket check is a cheap filter before the regex runs. Text without both
				// characters never reaches setSpannableString, so the bean keeps the span it had.
				if (!TextUtils.isEmpty(message)
						&& message.contains("[")
						&& message.contains("]")) {
					SpannableString spannableString = FaceConversionUtil
							.getInstace().getExpressionString(mContext,
									chatMsgEntity.getMessage());

					chatMsgEntity.setSpannableString(spannableString);
				}

				// Prefers the image URL. The local path is preloaded only when getImg is empty,
				// and both use a fixed 100×100 target.
				if (!TextUtils.isEmpty(chatMsgEntity.getImg())) {
					int width = 100;
					int heigh = 100;
					ImageLoader loader = ImageLoader.getInstance(mContext);
					loader.preLoadImage(chatMsgEntity.getImg(), width, heigh);
				} else {
					if (!TextUtils.isEmpty(chatMsgEntity.getLocalPath())) {
						int width = 100;
						int heigh = 100;
						ImageLoader loader = ImageLoader.getInstance(mContext);
						loader.preLoadImage(chatMsgEntity.getLocalPath(), width, heigh);
					}
				}
				
			}
			
			else if(realBean instanceof NewlyContactsDto){
				NewlyContactsDto session = (NewlyContactsDto)realBean;
				String message = session.getMsgContent();
				if (!TextUtils.isEmpty(message)
						&& message.contains("[")
						&& message.contains("]")) {
					SpannableString spannableString = FaceConversionUtil
							.getInstace().getExpressionString(mContext,
									session.getMsgContent());
					session.setSpannableString(spannableString);
				}
			}
		}

	}

	
	/**
	 * Walks matches left to right from start. A token with no id, or a negative id, is stepped
	 * over, so text like [abc] stays as plain characters.
	 */
	private synchronized void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		if(screen == null){
			screen = CellphonePropertiesUtils.getScreenPix(context);
		}
		// Icon edge is screen width / 17 in pixels, e.g. 1080 px gives 63. screen is fetched once,
		// so later size changes are not picked up.
		int iconSize = screen.widthPixels / 17;
		int where = start;
		while (matcher.find(where)) {
			String key = matcher.group();
			Integer imgRes = emojiMap.get(key);
			if (imgRes == null || imgRes < 0) { // 图片没找到
				where = matcher.start() + key.length(); // 设置下一次开始搜寻的位置
				continue;
			
			}

			else if (imgRes != 0) {
				Bitmap newBitmap = null;
				// 优先使用缓存中未回收的位图
				 Bitmap cache = bmCache.get(imgRes);
						// Uses the cached bitmap only if it exists and is not recycled. Otherwise
						// it decodes the drawable, scales it to an iconSize square and stores it,
						// replacing a recycled entry.
						if (!(cache != null && !cache.isRecycled())) {
							newBitmap = BitmapFactory.decodeResource(
									context.getResources(), imgRes);
							newBitmap = Bitmap.createScaledBitmap(newBitmap, iconSize, iconSize,
									true);
							
							bmCache.put(imgRes, newBitmap);
						}else{
							newBitmap = cache;
						}
						ImageSpan span = new ImageSpan(
								newBitmap);
						where = matcher.start() + key.length();
						spannableString.setSpan(span, matcher.start(), where, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

	}

	/**
	 * LinkedHashMap keeps insertion order, so the picker lists emojis in this order: entries 1–20
	 * on the first page, 21–40 on the second and 41–60 on the third.
	 */
	public void getFileText(Context context) {
		Map<String, Integer> resourceMap = new LinkedHashMap<String, Integer>();

		resourceMap.put("[大笑]", R.drawable.cc_express_1);
		resourceMap.put("[可爱]", R.drawable.cc_express_2);
		resourceMap.put("[色]", R.drawable.cc_express_3);
		resourceMap.put("[嘘]", R.drawable.cc_express_4);
		resourceMap.put("[亲]", R.drawable.cc_express_5);
		resourceMap.put("[呆]", R.drawable.cc_express_6);
		resourceMap.put("[口水]", R.drawable.cc_express_7);
		resourceMap.put("[呲牙]", R.drawable.cc_express_8);
		resourceMap.put("[鬼脸]", R.drawable.cc_express_9);
		resourceMap.put("[害羞]", R.drawable.cc_express_10);
		resourceMap.put("[偷笑]", R.drawable.cc_express_11);
		resourceMap.put("[调皮]", R.drawable.cc_express_12);
		resourceMap.put("[可怜]", R.drawable.cc_express_13);
		resourceMap.put("[敲]", R.drawable.cc_express_14);
		resourceMap.put("[惊讶]", R.drawable.cc_express_15);
		resourceMap.put("[流感]", R.drawable.cc_express_16);
		resourceMap.put("[委屈]", R.drawable.cc_express_17);
		resourceMap.put("[流泪]", R.drawable.cc_express_18);
		resourceMap.put("[嚎哭]", R.drawable.cc_express_19);
		resourceMap.put("[惊恐]", R.drawable.cc_express_20);
		resourceMap.put("[怒]", R.drawable.cc_express_21);
		resourceMap.put("[酷]", R.drawable.cc_express_22);
		resourceMap.put("[不说]", R.drawable.cc_express_23);
		resourceMap.put("[鄙视]", R.drawable.cc_express_24);
		resourceMap.put("[阿弥陀佛]", R.drawable.cc_express_25);
		resourceMap.put("[奸笑]", R.drawable.cc_express_26);
		resourceMap.put("[睡着]", R.drawable.cc_express_27);
		resourceMap.put("[口罩]", R.drawable.cc_express_28);
		resourceMap.put("[努力]", R.drawable.cc_express_29);
		resourceMap.put("[抠鼻孔]", R.drawable.cc_express_30);
		resourceMap.put("[疑问]", R.drawable.cc_express_31);
		resourceMap.put("[怒骂]", R.drawable.cc_express_32);
		resourceMap.put("[晕]", R.drawable.cc_express_33);
		resourceMap.put("[呕吐]", R.drawable.cc_express_34);
		resourceMap.put("[默契眨眼]", R.drawable.cc_express_35);
		resourceMap.put("[拜一拜]", R.drawable.cc_express_36);
		resourceMap.put("[惊喜]", R.drawable.cc_express_37);
		resourceMap.put("[烧香拜佛]", R.drawable.cc_express_38);
		resourceMap.put("[卖萌]", R.drawable.cc_express_39);
		resourceMap.put("[月亮]", R.drawable.cc_express_40);
		resourceMap.put("[太阳]", R.drawable.cc_express_41);
		resourceMap.put("[玫瑰]", R.drawable.cc_express_42);
		resourceMap.put("[强]", R.drawable.cc_express_43);
		resourceMap.put("[弱]", R.drawable.cc_express_44);
		resourceMap.put("[OK]", R.drawable.cc_express_45);
		resourceMap.put("[拳头]", R.drawable.cc_express_46);
		resourceMap.put("[胜利]", R.drawable.cc_express_47);
		resourceMap.put("[鼓掌]", R.drawable.cc_express_48);
		resourceMap.put("[爱心]", R.drawable.cc_express_49);
		resourceMap.put("[心碎]", R.drawable.cc_express_50);
		resourceMap.put("[唇]", R.drawable.cc_express_51);
		resourceMap.put("[咖啡]", R.drawable.cc_express_52);
		resourceMap.put("[干杯]", R.drawable.cc_express_53);
		resourceMap.put("[柠檬汁]", R.drawable.cc_express_54);
		resourceMap.put("[面条]", R.drawable.cc_express_55);
		resourceMap.put("[沙冰]", R.drawable.cc_express_56);
		resourceMap.put("[炸弹]", R.drawable.cc_express_57);
		resourceMap.put("[蛋糕]", R.drawable.cc_express_58);
		resourceMap.put("[礼物]", R.drawable.cc_express_59);
		resourceMap.put("[西瓜]", R.drawable.cc_express_60);

		ParseData(resourceMap, context);

	}

	/**
	 * 解析数据源，生成表情
	 * 
	 */
	private void ParseData(Map<String, Integer> data,Context context) {
		// Clears all three collections first, so a repeated call rebuilds rather than appends.
		// With null data, everything stays empty.
		emojiLists.clear();
		emojis.clear();
		emojiMap.clear();
		if (data == null) {
			return;
		}
		try {
			Set<String> set = data.keySet();
			Iterator<String> iterator = set.iterator();
			while(iterator.hasNext()){
				ChatEmoji emojEentry;
				String key = iterator.next();
				Integer value = data.get(key);
				emojiMap.put(key, value);
				int resID = value;
				// A zero id stays in emojiMap for lookup but gets no picker entry.
				if (resID != 0) {
					emojEentry = new ChatEmoji();
					emojEentry.setId(resID);
					emojEentry.setCharacter(key);
					emojis.add(emojEentry); 
				}
			}
			// The page count is fixed at three. Emojis past the 60th get no page. With fewer than
			// 40, subList in getData throws, and the catch prints it, leaving fewer pages built.
			int pageCount = 3;
			for (int i = 0; i < pageCount; i++) { 
				emojiLists.add(getData(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取某一页的表情，不足一页用空表情补齐，末尾加删除键
	 * @param page
	 * @return
	 */
	private List<ChatEmoji> getData(int page) {
		// Example: page 1 takes emojis 20 to 39. A last page holding 7 emojis gets 13 blank
		// ChatEmoji entries to reach 20.
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;
		if (endIndex > emojis.size()) {
			endIndex = emojis.size();
		}
		// 不这么写，会在viewpager加载中报集合操作异常
		List<ChatEmoji> list = new ArrayList<ChatEmoji>();
		list.addAll(emojis.subList(startIndex, endIndex));
		if (list.size() < pageSize) {
			for (int i = list.size(); i < pageSize; i++) {
				ChatEmoji object = new ChatEmoji();
				list.add(object);
			} 
		}
		// After the padding above, the list here always has exactly pageSize entries, so the
		// delete key is always appended.
		if (list.size() == pageSize) {
			ChatEmoji object = new ChatEmoji();
			object.setId(R.drawable.cc_delete_button);
			list.add(object);
		}
		return list;
	}
}
