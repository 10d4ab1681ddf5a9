/*
 * Turns an ad server's HTTP response into ad model objects. parseStatic checks a type header,
 * gunzips the body when Content-Encoding says gzip, and parses it as JSON. It then takes the first
 * element of the ads array and the first element of that element's items array, and passes both to
 * the static, VAST or native parser chosen by the item's entry type. Those three parsers share
 * BaseParser, which builds the common AdEntry (media type, delay, limits) and fills in timing,
 * animation, orientation, tracking requests, buttons and skip settings on each ad item.
 * parseNative is a separate path that reads only headers and the raw body to build a ClickInfo. On
 * the parseStatic path, every failure reaches the caller as a ParseException.
 */
package com.tappx.ads;

import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.constants2.StringKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every key and value constant below is computed once by StringDecoder.decode when the class
 * initializes. The parsers compare JSON keys, header names and enum values against them with exact
 * equals.
 */
public class AdResponseParser
{
	/////// HEADERS ///////
	private static final String typeKey = StringDecoder.decode("alkSd/cjeMOnRhI1+y0Fgw");
	private static final String validFlagKey = StringDecoder.decode("kZlsOHt4BykwnGQBWo5ciQ");
	private static final String urlKey = StringDecoder.decode("vDgIOL0Ac/85bIB4sUn2dg");
	private static final String extraDataKey = StringDecoder.decode("VbMgRD4jVg4hNau0Ow7yWHX5dBZylyqDyPIjra0JMrA");

	/**
	 * parseStatic accepts a response only when the header named by typeKey equals this value
	 * exactly.
	 */
	private static final String expectedType = StringDecoder.decode("1q4Tai3wDb2MQqLGMlXWKA");
	private static final String sizeKey = StringDecoder.decode("Ypb0Y+Bwk+1t+7smcFdG1A");

	private static final String textKey = StringDecoder.decode("599+F93HTw8BiCWqhZvpbg");

	private static final String replaceMapKey = StringDecoder.decode("5QC143OfnCSHz6Qob48zjw");
	private static final String adsArrayKey = StringDecoder.decode("5tpnADUSNVMo811vh+0aQg");
	private static final String trackingKey = StringDecoder.decode("SqpPvk8irMqN8w+v8tiyLQ");
	private static final String itemsKey = StringDecoder.decode("JdAT7MA9BRnuPDOVrPeeow");
	private static final String secondaryKey = StringDecoder.decode("5QC143OfnCSHz6Qob48zjw");

	private static final String slotIdKey = StringDecoder.decode("9t6DMyQu6/layV+6385mYA");
	private static final String sourceKey = StringDecoder.decode("R8PyMpqljzVTyo9+cm1FSQ");
	/**
	 * parseObject reads this key from the first item to choose a parser.
	 */
	private static final String entryTypeKey = StringDecoder.decode(StringKeys.ENTRY_TYPE_KEY);
	private static final String baseConfigKey = StringDecoder.decode("IYjaWtJdNVvJ9o4lGEAEPQ");

	private static final String impressionsKey = StringDecoder.decode("c/QHsaKZYZo6h3HduZbzJQ");
	private static final String tagKey = StringDecoder.decode("xw200bKYryB30Zb0Lw7kSw");
	private static final String rateKey = StringDecoder.decode("E6wP0gQWd6JkjeO3zCufDA");
	private static final String delaySecondsKey = StringDecoder.decode("uLQdmzsqZKCWVrn/r9NNjw");
	private static final String timeoutKey = StringDecoder.decode("059dRJrrR63BOjtfQhIlBQ");
	private static final String interstitialFlagKey = StringDecoder.decode("3A9EbwOoE7xbyGPmGqp52A");
	private static final String clickFlagKey = StringDecoder.decode("cYSlvP/mLA0HiW8/pxMxwQ");
	private static final String enabledKey = StringDecoder.decode("rZfxquew/M5Ba9XqIDjqkQ");
	private static final String orientationKey = StringDecoder.decode("NxhDsoF69B2eCxJEHadk9g");
	private static final String closeableKey = StringDecoder.decode("8sl8ifXVa98P9pOjHiTQIw");
	private static final String animationKey = StringDecoder.decode("D2EnG8fXGao6QFzY7BlapA");
	private static final String moduleKey = StringDecoder.decode("Wxh+DaU7vJ/Ds/qxD/OhUA");
	private static final String durationKey = StringDecoder.decode("S1hjmkAI1bWtp38U5lYUBw");
	private static final String skipOffsetKey = StringDecoder.decode("cWq6l3p0ObCKXB9xQoSknLapkHzQbOJlP+0vGj37mb0");
	private static final String startDelayKey = StringDecoder.decode("WgPbUDxGLqxTu7CjclZTSQ");
	private static final String limitAKey = StringDecoder.decode("h/7tvUFOLhOQT6vc/WAZGg");
	private static final String limitBKey = StringDecoder.decode("iXDnEG6Kv3IeeHczUxLzJg");
	private static final String limitLabelKey = StringDecoder.decode("lRlonuUx36Ak2FTvbHzcZQ");
	private static final String limitCKey = StringDecoder.decode("8WuaXSgkv0houUtzRf104A");
	private static final String limitDKey = StringDecoder.decode("u5leHTASYAUMycMgEnFyag");
	private static final String limitFlagKey = StringDecoder.decode("hhbhT5xv1dlQaxPkMv4AzQ");
	private static final String eventKey = StringDecoder.decode("6urH3DYjXcTrVgipMBth0A");
	private static final String clickUrlKey = StringDecoder.decode("Tq/6BzgC7QFiD3flm0VWJg");
	private static final String methodKey = StringDecoder.decode("EeqiGpktqPIo8FqIY5L5Gw");
	private static final String postBodyKey = StringDecoder.decode("YAjHRq+5q7vTck0hvKuHgA");

	/**
	 * parseObject compares the item's entry type against these four values, and any other value
	 * makes it throw ParseException.
	 */
	private static final String staticAdType = StringDecoder.decode("J6xwyZwxZoE3V4vmDtoW2w");
	private static final String vastAdType = StringDecoder.decode("PlUILcxr/nyrM9B48jcWOQ");
	private static final String nativeAdType = StringDecoder.decode("93poZZjBiuurmpEnoLn+8A");
	private static final String baseAdType = StringDecoder.decode("OwINE7I1OlDbXaPClfMqJg");

	private static final String listKey = StringDecoder.decode("mTCo2mD8RGR+jqYYIcgGGg");
	private static final String creativeTypeKey = StringDecoder.decode("SnklviTopxg8rUw1qe9huQ");
	private static final String percentKey = StringDecoder.decode("IsQac3UBifGttA0/zH83SQ");
	private static final String visibleKey = StringDecoder.decode("isNEFYd6QBKimLSheodG3A");
	private static final String extraKey = StringDecoder.decode("/0xaQd4fU36shHLAirbAWA");
	private static final String creativeKey = StringDecoder.decode("VlgWmQxriuiDnjNpJxOIZw");
	private static final String companionKey = StringDecoder.decode("LmbEP/YP04RqPPfOy4BFtg");
	private static final String bitmapKey = StringDecoder.decode("iY+32xKgDppGsy4NSG9Tmw");
	private static final String skipKey = StringDecoder.decode("4AO9+/bffNdZlCTsoeoM4A");
	private static final String resourceKey = StringDecoder.decode("K141zQV3TVDSMINMtqBbgw");
	private static final String descriptionKey = StringDecoder.decode("/pAPtCP4GFf2TQ1QfO7g8w");

	private static final String videoConfigKey = StringDecoder.decode("SEgJt2Qe5N3fpJrWFHGxzg");
	private static final String positionKey = StringDecoder.decode("rHb4DZ+0MlKScZnmiTg3Kw");
	private static final String textValueKey = StringDecoder.decode("ZdcQA4zSTB+PxiAUlbqxew");
	private static final String skipConfigKey = StringDecoder.decode("4TU/AT30/PVqk/A0tuppvg");

	private static final String unusedKey = StringDecoder.decode("15l9GLAYX/GtMID//PThxw");
	private static final String countersKey = StringDecoder.decode("H2VOgaBnhQN2GC37daSDEA");
	private static final String skipParamsKey = StringDecoder.decode("SEgJt2Qe5N3fpJrWFHGxzg");
	private static final String positionObjectKey = StringDecoder.decode("rHb4DZ+0MlKScZnmiTg3Kw");
	private static final String labelKey = StringDecoder.decode("4AO9+/bffNdZlCTsoeoM4A");
	private static final String extraTextKey = StringDecoder.decode("5zghjD2jP7jhey+DSp2wzA");
	private static final String enabledFlagKey = StringDecoder.decode("nnL9BVUNogNF0qVxaZfQFQ");
	private static final String closeDelayKey = StringDecoder.decode("7lAm3cGZz4MMRzfjNT4s5w");
	private static final String verticalKey = StringDecoder.decode("etxBc7UoPU810uyoZf6JMA");
	private static final String horizontalKey = StringDecoder.decode("KaML9O+oohrPkP+XCt/qeA");
	private static final String skipEnabledKey = StringDecoder.decode("L7a5AOmDstmdyuQyIY1u4Q");
	private static final String skipValueKey = StringDecoder.decode("lTKrV1vAFbeskFQyiHDojA");
	private static final String ruleKey = StringDecoder.decode("5A4KnOkzsjRWJYkKV7UCig");
	private static final String ruleListKey = StringDecoder.decode("+tXnXFqJe2zuu1ucE9dVDg");

	private static final String resourceUrlKey = StringDecoder.decode("5zghjD2jP7jhey+DSp2wzA");
	private static final String resourceTypeKey = StringDecoder.decode("xvEU98mIg2Iz6nBzXtrVvQ");
	private static final String resourceValueKey = StringDecoder.decode("d1P32P9E8tbpQFw967B6ng");

	/**
	 * parseShowPolicy maps these to ShowPolicy.Frequency, and any value that matches none of them
	 * falls back to ALWAYS.
	 */
	private static final String alwaysValue = StringDecoder.decode("KnajfonZpiBWV9dFm2tSMQ");
	private static final String onceValue = StringDecoder.decode("b5+gVt92fwMEBNRpZUMkEQ");
	private static final String twiceValue = StringDecoder.decode("wGEVQdT2r3WkBcVVjPJqEg");
	private static final String neverValue = StringDecoder.decode("iG+mgBqNtiuZUD3OEMyj7g");

	/**
	 * parseEvent maps these to EndAction, together with the literal "fcac" for
	 * PERFORM_CLICK_AND_CLOSE.
	 */
	private static final String showEndcardValue = StringDecoder.decode("Ah+u/12uQZ+1nUQIOBZtqg");
	private static final String showEndcardOrLastFrameValue = StringDecoder.decode("2HEMuTmjR4+EVX0MB8ih8w");
	private static final String showStoreValue = StringDecoder.decode("2/3bra4rQhi93kbl+PLhEQ");
	private static final String closeAdValue = StringDecoder.decode("On9vlnqJBVhGNFib7K20+w");

	private static final String actionKey = StringDecoder.decode("JA2jep2aMWTSpC9TocOnDg");

	/**
	 * parseVastCreative marks a creative as not trackable when its extra field equals this value;
	 * a missing field gives an empty string and stays trackable.
	 */
	private static final String nullExtraValue = StringDecoder.decode("WqpiC3zkjOkVOdWtZyCGIQ");
	private static final String videoTypeValue = StringDecoder.decode("7ahsk7vBuhr2tqXy8s8CEw");
	private static final String displayTypeValue = StringDecoder.decode("ua+R+e5hfigBga/YpAvMgg");
	private static final String endcardTypeValue = StringDecoder.decode("TpIeqY5wTOn5nxfmmaemDg");
	private static final String storeLinkTypeValue = StringDecoder.decode("2/3bra4rQhi93kbl+PLhEQ");

	/**
	 * Each parser owns one decompressor, and parseBody uses it only when isGzipped reports a gzip
	 * Content-Encoding.
	 */
	private final GzipDecompressor decoder = new GzipDecompressor();

	private final StaticParser staticParser;
	private final VastParser vastParser;
	private final NativeParser nativeParser;

	/**
	 * Lets a caller supply all three sub-parsers directly; the public constructor below builds the
	 * defaults, and only StaticParser receives the resolver.
	 */
	AdResponseParser(final StaticParser staticParser, final VastParser vastParser, final NativeParser nativeParser) {
		this.staticParser = staticParser;
		this.vastParser = vastParser;
		this.nativeParser = nativeParser;
	}

	public AdResponseParser(final UrlResolver resolver) {
		this(new StaticParser(resolver), new VastParser(), new NativeParser());
	}

	/**
	 * Only the first element of the ads array is parsed, and any later elements are ignored. An
	 * empty array is rejected with ParseException rather than yielding an empty entry.
	 */
	private AdEntry parseArray(final NetworkResponse response, final JSONArray adArray) throws ParseException, JSONException {
		if (adArray.length() < 1) {
			throw new ParseException();
		} else {
			return parseObject(adArray.getJSONObject(0));
		}
	}

	/**
	 * The outer ad object and its first item are both passed down, because the sub-parsers read
	 * some fields from the outer object (such as media type) and others from the item. A missing
	 * items array or entry type throws JSONException, which parseBody turns into ParseException.
	 */
	private AdEntry parseObject(final JSONObject adObject) throws ParseException, JSONException {
		final JSONArray itemList = adObject.getJSONArray(itemsKey);
		if (itemList.length() < 1) {
			throw new ParseException();
		} else {
			final JSONObject jsonAd = itemList.getJSONObject(0);
			final String entryType = jsonAd.getString(entryTypeKey);
			if (baseAdType.equals(entryType)) {
				return staticParser.parseStaticBase(adObject, jsonAd);
			} else if (staticAdType.equals(entryType)) {
				return staticParser.parseStaticEntry(adObject, jsonAd);
			} else if (vastAdType.equals(entryType)) {
				return vastParser.parseVastEntry(adObject, jsonAd);
			} else if (nativeAdType.equals(entryType)) {
				return nativeParser.parseNativeEntry(adObject, jsonAd);
			} else {
				throw new ParseException();
			}
		}
	}

	static String getBaseConfigKey() {
		return baseConfigKey;
	}

	/**
	 * A response with no header map counts as not compressed. The map lookup uses the exact key
	 * "Content-Encoding", while the value comparison ignores case, so "GZIP" also matches.
	 */
	private boolean isGzipped(final NetworkResponse response) {
		final Map<String, String> headers = response.headers;
		if (headers == null) {
			return false;
		} else {
			return "gzip".equalsIgnoreCase(headers.get("Content-Encoding"));
		}
	}

	/**
	 * Returns the key that parseBaseAd reads from the outer ad object as the entry's media type.
	 */
	static String getMediaKey() {
		return replaceMapKey;
	}

	/**
	 * The broad catch turns every failure here into a ParseException without a cause, so a bad
	 * gzip stream, malformed JSON, a missing key or an empty array all look the same to the
	 * caller. These include JSONException from parseObject and from the sub-parsers.
	 */
	private AdEntry parseBody(final NetworkResponse response) throws ParseException {
		try {
			final String body;
			if (isGzipped(response)) {
				body = decoder.decompress(response.rawBody);
			} else {
				body = response.getBody();
			}
			final JSONObject parent = new JSONObject(body);
			return parseArray(response, parent.getJSONArray(adsArrayKey));
		} catch (Exception e) {
			throw new ParseException();
		}
	}

	/**
	 * Returns animationKey, and applyTiming reads the animation type from the config under this
	 * key.
	 */
	static String getTypeKey() {
		return animationKey;
	}

	static String getClickUrlKey() {
		return clickUrlKey;
	}

	static String getMethodKey() {
		return methodKey;
	}

	static String getPostBodyKey() {
		return postBodyKey;
	}

	static String getExtraKey() {
		return extraKey;
	}

	static String getCountersKey() {
		return countersKey;
	}

	static String getVideoConfigKey() {
		return videoConfigKey;
	}

	static String getPositionKey() {
		return positionKey;
	}

	/**
	 * The type header is checked before the body is touched, so a response whose header is absent
	 * or different is rejected without decompressing or parsing anything.
	 */
	public AdEntry parseStatic(final NetworkResponse response) throws ParseException {
		final String adType = response.headers.get(typeKey);
		if (!(expectedType.equals(adType))) {
			throw new ParseException();
		} else {
			return parseBody(response);
		}
	}

	/**
	 * Builds a ClickInfo from the response. The URL header must pass URLUtil.isValidUrl, which
	 * rejects a missing header. The valid flag is true only for the header value "1". A body
	 * shorter than 10 characters becomes a null message, so "ok" gives null, while a null body
	 * passes through as null and a body of 10 or more characters is kept whole.
	 */
	public ClickInfo parseNative(final NetworkResponse response) throws ParseException {
		final String clickUrl = response.headers.get(urlKey);
		if (!URLUtil.isValidUrl(clickUrl)) {
			throw new ParseException();
		} else {
			final String validHeaderValue = response.headers.get(validFlagKey);
			final boolean valid = "1".equalsIgnoreCase(validHeaderValue);
			final String body = response.getBody();
			final String message;
			if (body != null && body.length() < 10) {
				message = null;
			} else {
				message = body;
			}
			final String extraData = response.headers.get(extraDataKey);
			return new ClickInfo(valid, clickUrl, message, extraData);
		}
	}

	/**
	 * Parses a native entry: each element of the item's native list becomes at most one NativeAd,
	 * and an element that fails to parse is dropped without affecting the others.
	 */
	static class NativeParser extends BaseParser {
		private static final String nativeItemsKey = StringDecoder.decode("93poZZjBiuurmpEnoLn+8A");
		private static final String indexKey = StringDecoder.decode("z1WSfDFTLljcsXuTNgQuhw");
		private static final String nativeBodyKey = StringDecoder.decode("TpIeqY5wTOn5nxfmmaemDg");
		private static final String nativeCountKey = StringDecoder.decode("HdGvihwA9tMW9jAtG5Z60Q");
		private static final String nativeTitleKey = StringDecoder.decode("YESpEXhzZPY6QF+iX8uR8g");
		private static final String nativeReplaceKey = StringDecoder.decode("I/pQEmQKlNm3lpGS1bYL+Q");
		private static final String nativeExtraKey = StringDecoder.decode("iG+mgBqNtiuZUD3OEMyj7g");
		private static final String nativeTypeA = StringDecoder.decode("F/t8yr5FjQKjF6cIbBfYMixH+Fztgcl0R+2/K6oLtTgAyMZUaugwtGwADx5ljGYC");
		private static final String nativeTypeB = StringDecoder.decode("F/t8yr5FjQKjF6cIbBfYMixH+Fztgcl0R+2/K6oLtTjG9Fb6F0/lw1+DOmSdANB4awFmKet7rldflQ3Vwu0LPQ");
		private static final String nativeTypeC = StringDecoder.decode("F/t8yr5FjQKjF6cIbBfYMixH+Fztgcl0R+2/K6oLtTjmEHAcJTV3zsDPJHayyv88");
		private static final String nativeTypeD = StringDecoder.decode("WbAHWTB1FBrtYHVp67i8eA");
		private static final String nativeKeyR = StringDecoder.decode("wD7tiqYisob3SCbvprbs4Q");
		private static final String nativeTypeKey = StringDecoder.decode("KkIRPS49FJ604X5/25Zilw");

		/**
		 * Types A, B and D require a parsable size, and type C accepts a missing or malformed one.
		 * Any other type, or any JSON or parse failure, yields null, which parseNativeEntry treats
		 * as "skip this element".
		 */
		private Ad parseNativeItem(final JSONObject baseAd, final JSONObject nativeItem, final int index) {
			try {
				final String nativeType = nativeItem.getString(nativeTypeKey);
				if (nativeTypeA.equals(nativeType) || nativeTypeB.equals(nativeType) || nativeTypeD.equals(nativeType)) {
					return buildNativeAd(baseAd, nativeItem, index, true);
				} else if (nativeTypeC.equals(nativeType)) {
					return buildNativeAd(baseAd, nativeItem, index, false);
				} else {
					return null;
				}
			} catch (JSONException | ParseException e) {
				return null;
			}
		}

		/**
		 * The baseAd passed here is the item object from parseNativeEntry, so base config, size
		 * and trackers come from the item rather than from the outer ad. The position read from
		 * the native body falls back to the source-level index when the body has none.
		 */
		private NativeAd buildNativeAd(final JSONObject baseAd, final JSONObject nativeItem, final int index,
		                               final boolean requireSize) throws ParseException, JSONException {
			final NativeAd item = new NativeAd();
			// Trackers must be built before the replacements below run, because applyReplacements
			// rewrites the tracker URLs that applyBaseConfig sets; with the order reversed there
			// would be nothing to rewrite.
			applyBaseConfig(item, baseAd);

			final JSONObject nb = nativeItem.getJSONObject(nativeBodyKey);
			final String nativeTitle = nb.getString(nativeTitleKey);
			final int nativePos = nb.optInt(indexKey, index);

			item.setPosition(nativePos);
			item.setTitle(nativeTitle);
			applyReplacements(nb.optJSONObject(nativeReplaceKey), item);

			// getString throws when the size key is missing, so even a type C item is dropped
			// without one; only a present but unparsable size is tolerated there.
			final String strSize = baseAd.getString(sizeKey);
			final int[] size = parseSize(strSize);
			if (size != null) {
				item.setWidth(size[0]);
				item.setHeight(size[1]);
			} else {
				if (requireSize) {
					throw new ParseException();
				}
			}
			return item;
		}

		// Substitutes a macro in the URL of every tracking request of the item.
		private void replaceMacro(final Ad item, final String keyword, final String value) {
			// Each request that is present is rebuilt with the same body and method and only its
			// URL changed. For example, URL "a?id=[X]" with keyword "[X]" and value "7" becomes
			// "a?id=7". A null request is left alone.
			final RequestSpec del = item.getUrlTracker();
			if (del != null) {
				// Pattern.quote makes the keyword match literally, and Matcher.quoteReplacement
				// makes the value be inserted literally.
				final String newUrl = del.getUrl().replaceAll(Pattern.quote(keyword), Matcher.quoteReplacement(value));
				item.setDeleteRequest(new RequestSpec(newUrl, del.getBody(), del.getMethod()));
			}

			final RequestSpec imp = item.getImpressionRequest();
			if (imp != null) {
				final String newUrl = imp.getUrl().replaceAll(Pattern.quote(keyword), Matcher.quoteReplacement(value));
				item.setImpressionRequest(new RequestSpec(newUrl, imp.getBody(), imp.getMethod()));
			}

			final RequestSpec clk = item.getClickRequest();
			if (clk != null) {
				final String newUrl = clk.getUrl().replaceAll(Pattern.quote(keyword), Matcher.quoteReplacement(value));
				item.setClickRequest(new RequestSpec(newUrl, clk.getBody(), clk.getMethod()));
			}

			final RequestSpec saas = item.getSaasRequest();
			if (saas != null) {
				final String newUrl = saas.getUrl().replaceAll(Pattern.quote(keyword), Matcher.quoteReplacement(value));
				item.setSaasRequest(new RequestSpec(newUrl, saas.getBody(), saas.getMethod()));
			}
		}

		/**
		 * Each key of the replacement object is taken as a macro and its value as the text that
		 * replaces it in every tracker URL. A null object does nothing, and a key whose value
		 * cannot be read as a string is skipped without stopping the rest. Replacements run in
		 * key-iteration order, so each one works on URLs already rewritten by the ones before it.
		 */
		private void applyReplacements(final JSONObject repl, final Ad item) {
			if (repl == null) {
				return;
			}
			final Iterator<String> keys = repl.keys();
			while (keys.hasNext()) {
				final String key = keys.next();
				try {
					final String value = repl.getString(key);
					replaceMacro(item, key, value);
				} catch (JSONException e) {
					continue;
				}
			}
		}

		/**
		 * Builds the entry from the outer ad and the item, then appends the native ads in list
		 * order. The source index defaults to 0 through optInt. A missing source object or native
		 * list throws JSONException out to parseObject's caller.
		 */
		public AdEntry parseNativeEntry(final JSONObject baseAd, final JSONObject ad) throws JSONException {
			final AdEntry entry = parseBaseAd(baseAd, ad);

			final JSONObject source = ad.getJSONObject(sourceKey);
			final int index = source.optInt(indexKey);
			final JSONArray nativeList = source.getJSONArray(nativeItemsKey);

			for (int i = 0; i < nativeList.length(); i++) {
				final JSONObject nativeAd = nativeList.getJSONObject(i);
				final Ad nativeItem = parseNativeItem(ad, nativeAd, index);
				if (nativeItem != null) {
					// Extra data is attached only to items that survived parsing; optString gives
					// an empty string when the field is absent.
					nativeItem.setExtraData(nativeAd.optString(nativeExtraKey));
					entry.getItems().add(nativeItem);
				}
			}
			return entry;
		}
	}

	/**
	 * Produces one VideoAd per entry, whose media URL is the item's slot id passed through the
	 * resolver.
	 */
	static class StaticParser extends BaseParser
	{
		private final UrlResolver resolver;

		StaticParser(final UrlResolver resolver) {
			this.resolver = resolver;
		}

		/**
		 * Always leaves the item with an AdExtras: it is empty when the config is null, the list
		 * is empty or anything throws, and otherwise it is filled from the first list element
		 * only.
		 */
		private void parseCompanion(final VideoAd item, final JSONObject extra) {
			if (extra == null) {
				item.setExtras(new AdExtras());
			} else {
				try {
					final JSONArray companionList = extra.getJSONArray(listKey);
					final AdExtras companionConfig = new AdExtras();
					if (companionList.length() > 0) {
						final JSONObject companionItem = companionList.getJSONObject(0);
						applyExtras(companionConfig, companionItem);
					}
					item.setExtras(companionConfig);
				} catch (Exception e) {
					item.setExtras(new AdExtras());
				}
			}
		}

		/**
		 * Text comes from the literal key "b" and is set only when that key is present and not
		 * JSON null. Each sub-parser returns null when its object is absent, and a null result
		 * leaves the existing setting untouched. A JSONException, such as a skip object without
		 * its required parameters, propagates to parseCompanion, which then falls back to empty
		 * extras.
		 */
		private void applyExtras(final AdExtras config, final JSONObject baseAd) throws JSONException {
			if (!baseAd.isNull("b")) {
				config.setText(baseAd.optString("b"));
			}
			if (!baseAd.isNull(descriptionKey)) {
				config.setDescription(baseAd.optString(descriptionKey));
			}

			final SkipAd skipAd = parseSkipAd(baseAd.optJSONObject(skipKey));
			if (skipAd != null) {
				config.setSkipAd(skipAd);
			}

			final CompanionConfig companionConfig = parseCompanionAd(baseAd.optJSONObject(companionKey));
			if (companionConfig != null) {
				config.setCompanion(companionConfig);
			}

			final Resource resource = parseResource(baseAd.optJSONObject(resourceKey));
			if (resource != null) {
				config.setResource(resource);
			}

			final BitmapUtils bitmap = parseBitmapSettings(baseAd.optJSONObject(bitmapKey));
			if (bitmap != null) {
				config.setBitmap(bitmap);
			}
		}

		/**
		 * Config settings sit in a "base_config" object nested inside the base-config object. Only
		 * the nested object feeds applyConfig, while parseCompanion receives the outer one. The
		 * slot id is required and throws when missing.
		 */
		private VideoAd parseStaticAd(final JSONObject baseAd) throws JSONException {
			final String mediaUrl = resolver.resolve(baseAd.getString(slotIdKey));
			final JSONObject config = baseAd.optJSONObject(AdResponseParser.getBaseConfigKey());
			final JSONObject adsConfig;
			if (config != null) {
				adsConfig = config.optJSONObject("base_config");
			} else {
				adsConfig = null;
			}
			final VideoAd video = new VideoAd(mediaUrl);

			// A size of "320x50" gives 320 by 50. A missing size reads as an empty string, has no
			// "x" and gives 0 by 0.
			final int[] size = parseSize(baseAd.optString(sizeKey));
			if (size != null) {
				video.setWidth(size[0]);
				video.setHeight(size[1]);
			} else {
				video.setWidth(0);
				video.setHeight(0);
			}

			// Without the nested config, timing, trackers and flags are never applied, so the
			// video keeps whatever VideoAd sets by default.
			if (adsConfig != null) {
				applyConfig(video, baseAd, adsConfig);
			}

			parseCompanion(video, config);
			return video;
		}

		/**
		 * Integer flags count as true when greater than 0. Enabled defaults to 1, so a missing key
		 * means enabled, and duration falls back to AppConstants.DEFAULT_DURATION.
		 */
		protected void applyConfig(final VideoAd video, final JSONObject baseAd, final JSONObject config) {
			applyTiming(video, baseAd, config);
			video.setInterstitial(config.optInt(interstitialFlagKey, 0) > 0);
			video.setCloseable(config.optInt(closeableKey, 0) > 0);
			video.setClickFlag(config.optInt(clickFlagKey, 0));
			video.setEnabled(config.optInt(enabledKey, 1) > 0);
			video.setDuration(config.optInt(durationKey, AppConstants.DEFAULT_DURATION));
		}

		public AdEntry parseStaticEntry(final JSONObject baseAd, final JSONObject ad) throws JSONException {
			final AdEntry entry = parseBaseAd(baseAd, ad);
			final VideoAd video = parseStaticAd(ad);
			entry.getItems().add(video);
			return entry;
		}
	}

	/**
	 * Produces one VastAd per entry, carrying the list of creatives found in the item's
	 * base-config object.
	 */
	static class VastParser extends BaseParser
	{
		/**
		 * The creative list is all-or-nothing: a null config, a missing list or any exception
		 * while reading one creative leaves the ad with an empty CreativeList.
		 */
		private void parseVastList(final VastAd item, final JSONObject baseAd) {
			if (baseAd == null) {
				item.setCreatives(new CreativeList());
			} else {
				try {
					final JSONArray list = baseAd.getJSONArray(listKey);
					final List<VastCreative> creatives = new ArrayList<VastCreative>(list.length());
					for (int i = 0; i < list.length(); i++) {
						final VastCreative creative = parseVastCreative(list.getJSONObject(i));
						if (creative != null) {
							creatives.add(creative);
						}
					}
					final CreativeList creativeList = new CreativeList(creatives);
					item.setCreatives(creativeList);
				} catch (Exception e) {
					item.setCreatives(new CreativeList());
				}
			}
		}

		/**
		 * Only the exact string "vast" gives VAST; anything else, including a missing key, leaves
		 * the creative's format null.
		 */
		private VastCreative.Format parseVastType(final JSONObject baseAd) {
			final String cnt = baseAd.optString("cnt");
			if ("vast".equals(cnt)) {
				return VastCreative.Format.VAST;
			} else {
				return null;
			}
		}

		/**
		 * When the nested config is absent, an empty JSONObject stands in, so applyTiming still
		 * runs with every default (for example a 1200-second timeout). Start delay, duration and
		 * end delay are set only when they are positive, so 0 or a missing key leaves the VastAd's
		 * own values.
		 */
		private VastAd parseVastAd(final JSONObject baseAd) throws JSONException {
			final String slotId = baseAd.getString(slotIdKey);
			final VastAd item = new VastAd(slotId);
			final JSONObject config = baseAd.optJSONObject(AdResponseParser.getBaseConfigKey());
			final JSONObject adsConfig;
			if (config != null) {
				adsConfig = config.optJSONObject("base_config");
			} else {
				adsConfig = null;
			}
			final JSONObject bc;
			item.setSkippable(false);
			if (adsConfig != null) {
				bc = adsConfig;
			} else {
				bc = new JSONObject();
			}
			applyTiming(item, baseAd, bc);
			final int startDelay = bc.optInt(startDelayKey, -1);
			if (startDelay > 0) {
				item.setStartDelay(startDelay);
			}
			final int duration = bc.optInt(durationKey, -1);
			if (duration > 0) {
				item.setDuration(duration);
			}
			// Skippable becomes true only when the enabled value is 0 or less; with the default 1
			// it stays false.
			item.setSkippable(!(bc.optInt(enabledKey, 1) > 0));
			final int endDelay = bc.optInt(skipOffsetKey, -1);
			if (endDelay > 0) {
				item.setEndDelay(endDelay);
			}

			parseVastList(item, config);
			return item;
		}

		/**
		 * Volume is the percent divided by 100 and clamped to 0 to 1: 55 gives 0.55, 150 gives
		 * 1.0, -20 gives 0, and a missing value gives 1.0. The visible flag, which defaults to 1,
		 * sets whether the creative is skippable.
		 */
		private VastCreative parseVastCreative(final JSONObject baseAd) throws JSONException {
			final String typeString = baseAd.optString(creativeTypeKey);
			final VastCreative.Type type = parseCreativeType(typeString);
			final VastCreative item = new VastCreative(type);
			final VastCreative.Format format = parseVastType(baseAd);
			item.setFormat(format);

			final int volumePercent = baseAd.optInt(percentKey, 100);
			float volume = volumePercent / 100.f;
			if (volume < 0.0f) {
				volume = 0.0f;
			}
			item.setVolume(volume > 1.0 ? 1.0f : volume);

			final boolean visible = baseAd.optInt(visibleKey, 1) == 1;
			item.setSkippable(visible);
			final boolean trackable = !nullExtraValue.equals(baseAd.optString(extraKey));
			item.setTrackable(trackable);

			// The media URL uses the literal key "b" and is set only when that key is present and
			// not JSON null.
			if (!baseAd.isNull("b")) {
				item.setMediaUrl(baseAd.optString("b"));
			}

			if (!baseAd.isNull(descriptionKey)) {
				item.setDescription(baseAd.optString(descriptionKey));
			}

			final SkipAd skipAd = parseSkipAd(baseAd.optJSONObject(skipKey));
			if (skipAd != null) {
				item.setSkipAd(skipAd);
			}

			final CompanionConfig companionConfig = parseCompanionAd(baseAd.optJSONObject(companionKey));
			if (companionConfig != null) {
				item.setCompanion(companionConfig);
			}

			final Resource resource = parseResource(baseAd.optJSONObject(resourceKey));
			if (resource != null) {
				item.setResource(resource);
			}

			final BitmapUtils bitmap = parseBitmapSettings(baseAd.optJSONObject(bitmapKey));
			if (bitmap != null) {
				item.setBitmap(bitmap);
			}

			// The end-card settings come from the creative object, and nothing is set when that
			// object is absent.
			applyEndcard(item, baseAd.optJSONObject(creativeKey));

			return item;
		}

		public AdEntry parseVastEntry(final JSONObject baseAd, final JSONObject ad) throws JSONException {
			final AdEntry entry = parseBaseAd(baseAd, ad);
			final VastAd item = parseVastAd(ad);
			entry.getItems().add(item);
			return entry;
		}
	}

	/**
	 * Shared helpers for the three entry parsers: they build the common AdEntry and fill in
	 * timing, trackers, buttons, skip and companion settings.
	 */
	abstract static class BaseParser
	{
		/**
		 * parseAnimation matches these values to ExtraUserAgents constants.
		 */
		final static String rightToLeftValue = StringDecoder.decode("Z0s98+TEac+mapO900zQZA");
		final static String rightToLeftBounceValue = StringDecoder.decode("UjhhaCwcEZ+voViDfkR/pA");
		final static String leftToRightValue = StringDecoder.decode("SNfY2H1acX2p46/zyMOc/g");
		final static String leftToRightBounceValue = StringDecoder.decode("On2W1poIktAVirYlBse78g");
		final static String noneValue = StringDecoder.decode("LC4el1lDkKxbZdxa4Qatkw");
		final static String fadeValue = StringDecoder.decode("rj1rf34CVwuKwyr8EiViZg");

		/**
		 * The match ignores case: "p" or "P" gives 1, "l" gives 2, and any other non-null string
		 * gives 0. Only null gets defValue, and since optString returns an empty string for a
		 * missing key, applyTiming always ends up with 0 in that case.
		 */
		private int parseLength(final String length, final int defValue) {
			final int result;
			if (length != null) {
				final String type = length.toLowerCase(Locale.US);
				switch (type) {
					case "p" ->
							result = 1;
					case "l" ->
							result = 2;
					default ->
							result = 0;
				}
			} else {
				result = defValue;
			}
			return result;
		}

		/**
		 * A null-safe optInt: a null object gives defValue, so parseBaseAd and applyLimits work
		 * even when the item has no base-config object.
		 */
		private int optIntOr(final JSONObject baseAd, final String key, final int defValue) {
			if (baseAd != null) {
				return baseAd.optInt(key, defValue);
			} else {
				return defValue;
			}
		}

		/**
		 * Returns null for an unknown name, so parseEvents can drop it.
		 */
		private EndAction parseEvent(final String name) {
			if (AdResponseParser.showEndcardValue.equals(name)) {
				return EndAction.SHOW_ENDCARD;
			} else if (AdResponseParser.showEndcardOrLastFrameValue.equals(name)) {
				return EndAction.SHOW_ENDCARD_OR_LAST_FRAME;
			} else if (AdResponseParser.showStoreValue.equals(name)) {
				return EndAction.SHOW_STORE;
			} else if (AdResponseParser.closeAdValue.equals(name)) {
				return EndAction.CLOSE_AD;
			} else if ("fcac".equals(name)) {
				return EndAction.PERFORM_CLICK_AND_CLOSE;
			} else {
				return null;
			}
		}

		/**
		 * A null array gives an empty list rather than null. Unreadable or unknown entries are
		 * dropped, and order and duplicates are kept, so ["fcac","x","fcac"] gives two
		 * PERFORM_CLICK_AND_CLOSE actions.
		 */
		private List<EndAction> parseEvents(final JSONArray events) {
			if (events == null) {
				return new ArrayList<>();
			} else {
				final List<EndAction> list = new ArrayList<EndAction>(events.length());
				for (int i = 0; i < events.length(); i++) {
					try {
						final String item = events.getString(i);
						final EndAction action = parseEvent(item);
						if (action != null) {
							list.add(action);
						}
					} catch (Exception e) {
						continue;
					}
				}
				return list;
			}
		}

		/**
		 * Each tracker needs an event name and a URL, or it is skipped. The method ignores case
		 * and defaults to GET. Only POST gets a body: the JSON text of the post-body object, or an
		 * empty string. An unrecognized event name is ignored, and a later tracker with the same
		 * event replaces an earlier one.
		 */
		private void parseTrackers(final Ad item, final JSONArray trackList) {
			if (trackList == null) {
				return;
			}
			final int limit = trackList.length();
			for (int i = 0; i < limit; i++) {
				try {
					final JSONObject tracker = trackList.getJSONObject(i);
					final String evt = tracker.getString(eventKey);
					final String url = tracker.getString(clickUrlKey);
					final String method = tracker.optString(methodKey, "get").toLowerCase(Locale.US);
					final RequestSpec.HttpMethod type;
					if ("post".equals(method)) {
						type = RequestSpec.HttpMethod.POST;
					} else {
						type = RequestSpec.HttpMethod.GET;
					}
					final String body;
					if (type == RequestSpec.HttpMethod.POST) {
						final JSONObject data = tracker.optJSONObject(postBodyKey);
						if (data != null) {
							body = data.toString();
						} else {
							body = "";
						}
					} else {
						body = "";
					}
					final RequestSpec spec = new RequestSpec(url, body, type);

					switch (evt) {
						case "del" -> item.setDeleteRequest(spec);
						case "imp" -> item.setImpressionRequest(spec);
						case "clk" -> item.setClickRequest(spec);
						case "saas" -> item.setSaasRequest(spec);
					}
				} catch (JSONException e) {
					continue;
				}
			}
		}

		/**
		 * The video-config object is required and throws when missing. Enabled is true unless the
		 * flag is present and differs from 1. Placement defaults to RIGHT and TOP, and only the
		 * exact values "left" and "bottom" change it. The label is null when absent or JSON null.
		 */
		private void applyVideoConfig(final AdSettings item, final JSONObject baseAd) throws JSONException {
			final JSONObject footerObj = baseAd.getJSONObject(videoConfigKey);
			final boolean enabled = footerObj.optInt(enabledFlagKey, 1) == 1;
			final int closeDelay = footerObj.optInt(closeDelayKey, 0);
			final int timeout = footerObj.optInt("tsd", 0);
			final JSONObject position = baseAd.optJSONObject(positionKey);
			Edge horizontal = Edge.RIGHT;
			Edge vertical = Edge.TOP;
			if (position != null) {
				final String horizontalValue = position.optString(horizontalKey, "");
				if ("left".equals(horizontalValue)) {
					horizontal = Edge.LEFT;
				}

				final String verticalValue = position.optString(verticalKey, "");
				if ("bottom".equals(verticalValue)) {
					vertical = Edge.BOTTOM;
				}
			}
			final String label;
			if (baseAd.isNull(textValueKey)) {
				label = null;
			} else {
				label = baseAd.optString(textValueKey);
			}

			final SkipConfig skipConfig = parseSkipConfig(baseAd.optJSONObject(skipConfigKey));

			item.setEnabled(enabled);
			item.setCloseDelay(closeDelay);
			item.setTimeoutSeconds(timeout);
			item.setHorizontal(horizontal);
			item.setVertical(vertical);
			item.setLabel(label);
			item.setSkipConfig(skipConfig);
		}

		/**
		 * With a null config, every limit is -1 and checking is off. The check is enabled only
		 * when the flag is greater than 0, and the label is null unless its key is present.
		 */
		private void applyLimits(final JSONObject baseAd, final AdEntry item) {
			final int limit = optIntOr(baseAd, limitAKey, -1);
			final int slotLimit = optIntOr(baseAd, limitBKey, -1);
			final int installLimit = optIntOr(baseAd, limitCKey, -1);
			final int videoLimit = optIntOr(baseAd, limitDKey, -1);
			final String label;
			if (baseAd != null && baseAd.has(limitLabelKey)) {
				label = baseAd.optString(limitLabelKey);
			} else {
				label = null;
			}
			final int checkFlag = optIntOr(baseAd, limitFlagKey, -1);
			final boolean enabled = checkFlag > 0;
			item.setLimits(new AdLimits(label, limit, slotLimit, installLimit, videoLimit, enabled));
		}

		/**
		 * A null type is treated as none, and an unrecognized type also gives NONE, so the result
		 * is never null.
		 */
		private ExtraUserAgents parseAnimation(final String animationType) {
			final String animation;
			if (animationType == null) {
				animation = noneValue;
			} else {
				animation = animationType;
			}
			if (leftToRightValue.equals(animation)) {
				return com.tappx.ads.ExtraUserAgents.LEFT_TO_RIGHT;
			} else if (leftToRightBounceValue.equals(animation)) {
				return com.tappx.ads.ExtraUserAgents.LEFT_TO_RIGHT_BOUNCE;
			} else if (rightToLeftValue.equals(animation)) {
				return com.tappx.ads.ExtraUserAgents.RIGHT_TO_LEFT;
			} else if (rightToLeftBounceValue.equals(animation)) {
				return com.tappx.ads.ExtraUserAgents.RIGHT_TO_LEFT_BOUNCE;
			} else if (fadeValue.equals(animation)) {
				return com.tappx.ads.ExtraUserAgents.FADE;
			} else if (noneValue.equals(animation)) {
				return com.tappx.ads.ExtraUserAgents.NONE;
			} else {
				return com.tappx.ads.ExtraUserAgents.NONE;
			}
		}

		/**
		 * Unrecognized or empty options give ALWAYS, the same as the explicit always value.
		 */
		private ShowPolicy.Frequency parseShowPolicy(final String option) {
			if (AdResponseParser.onceValue.equals(option)) {
				return ShowPolicy.Frequency.ONCE;
			} else if (AdResponseParser.twiceValue.equals(option)) {
				return ShowPolicy.Frequency.TWICE;
			} else if (AdResponseParser.neverValue.equals(option)) {
				return ShowPolicy.Frequency.NEVER;
			} else if (AdResponseParser.alwaysValue.equals(option)) {
				return ShowPolicy.Frequency.ALWAYS;
			} else {
				return ShowPolicy.Frequency.ALWAYS;
			}
		}

		/**
		 * Skipping is enabled only when the flag equals 1, and the skip value defaults to 1 when
		 * enabled and 0 otherwise. A show policy exists only when the rule list is present, with
		 * each rule string wrapped in a RequestSpec; a non-string rule throws JSONException out to
		 * the caller.
		 */
		private SkipConfig parseSkipConfig(final JSONObject skip) throws JSONException {
			if (skip == null) {
				return null;
			}
			final boolean enabled = skip.optInt(skipEnabledKey) == 1;
			final int defaultSkip = enabled ? 1 : 0;
			final int skipValue = skip.optInt(skipValueKey, defaultSkip);
			final JSONArray rules = skip.optJSONArray(ruleListKey);
			final ShowPolicy policy;
			if (rules != null) {
				final List<RequestSpec> specs = new ArrayList<>(rules.length());
				for (int j = 0; j < rules.length(); j++) {
					specs.add(new RequestSpec(rules.getString(j)));
				}
				final ShowPolicy.Frequency showValue = parseShowPolicy(skip.optString(ruleKey));
				policy = new ShowPolicy(specs, showValue);
			} else {
				policy = null;
			}
			return new SkipConfig(enabled, skipValue, policy);
		}

		/**
		 * Returns null when the object is absent; otherwise it needs the video-config object that
		 * applyVideoConfig requires, and adds the end actions read under countersKey.
		 */
		protected BitmapUtils parseBitmapSettings(final JSONObject baseAd) throws JSONException {
			if (baseAd == null) {
				return null;
			}
			final BitmapUtils config = new BitmapUtils();
			applyVideoConfig(config, baseAd);
			final JSONArray events = baseAd.optJSONArray(countersKey);
			config.setEvents(parseEvents(events));
			return config;
		}

		/**
		 * The delay and limits come from the item's base-config object, while the media type comes
		 * from the outer ad object and is set only when non-empty. A delay given in seconds is
		 * stored in milliseconds (5 gives 5000), and a negative or missing value leaves the
		 * entry's delay unset.
		 */
		protected AdEntry parseBaseAd(final JSONObject baseAd, final JSONObject ad) {
			final JSONObject config = ad.optJSONObject(AdResponseParser.getBaseConfigKey());
			final AdEntry entry = new AdEntry();
			if (baseAd.has(AdResponseParser.getMediaKey())) {
				final String type = baseAd.optString(AdResponseParser.getMediaKey());
				if (!type.isEmpty()) {
					entry.setMediaType(type);
				}
			}
			final int delay = optIntOr(config, delaySecondsKey, -1);
			if (delay >= 0) {
				final int delayMs = delay * 1000;
				entry.setDelay(delayMs);
			}
			applyLimits(config, entry);
			return entry;
		}

		/**
		 * Timing and trackers are applied only when the item carries a base-config object;
		 * otherwise the ad keeps its defaults.
		 */
		protected void applyBaseConfig(final Ad item, final JSONObject baseAd) {
			final JSONObject config = baseAd.optJSONObject(AdResponseParser.getBaseConfigKey());
			if (config == null) {
				return;
			}
			applyTiming(item, baseAd, config);
		}

		/**
		 * The timeout is read in seconds with a default of 1200, so display duration defaults to
		 * 1,200,000 ms. Expiry is now plus that duration, but a timeout of 0 or less pushes expiry
		 * Integer.MAX_VALUE ms ahead instead. Trackers come from the impressions array of the item
		 * itself, not of the config.
		 */
		protected void applyTiming(final Ad item, final JSONObject baseAd, final JSONObject config) {
			final int timeoutMs = config.optInt(timeoutKey, 1200) * 1000;
			item.setDisplayDuration(timeoutMs);
			item.setExpiryTime(System.currentTimeMillis() + (timeoutMs > 0 ? timeoutMs : Integer.MAX_VALUE));
			item.setAnimationType(parseAnimation(config.optString(getTypeKey())));
			item.setOrientation(parseLength(config.optString(orientationKey), 0));

			parseTrackers(item, baseAd.optJSONArray(impressionsKey));

			// optDouble yields NaN for a missing or non-numeric rate, so the rate is set only when
			// a real number is present.
			final double fill = baseAd.optDouble(rateKey);
			if (!Double.isNaN(fill)) {
				item.setRate((float) fill);
			}
		}

		/**
		 * Leaves the creative's video settings unset when the object is absent; otherwise the
		 * object must contain the video config, or this throws.
		 */
		protected void applyEndcard(final VastCreative item, final JSONObject baseAd) throws JSONException {
			if (baseAd == null) {
				return;
			}

			final VideoSettings settings = new VideoSettings();
			applyVideoConfig(settings, baseAd);
			item.setVideoSettings(settings);
		}

		/**
		 * Returns null when the object is absent, so the caller keeps its existing companion.
		 * Otherwise it fills button settings and the end actions read under countersKey.
		 */
		protected CompanionConfig parseCompanionAd(final JSONObject baseAd) throws JSONException {
			if (baseAd == null) {
				return null;
			}
			final CompanionConfig companion = new CompanionConfig();
			applyVideoConfig(companion, baseAd);
			final JSONArray events = baseAd.optJSONArray(countersKey);
			final List<EndAction> actions = parseEvents(events);
			companion.setEvents(actions);
			return companion;
		}

		/**
		 * Builds an entry from the shared fields only, so the base entry type yields an AdEntry
		 * with no items.
		 */
		AdEntry parseStaticBase(JSONObject baseAd, JSONObject ad) {
			return parseBaseAd(baseAd, ad);
		}

		/**
		 * The parameters object is required once the skip object exists. Enabled defaults to true
		 * and countdown, timeout and timing default to 0. Placement is set only when a position
		 * object is present. Label and text are null when missing or JSON null.
		 */
		protected SkipAd parseSkipAd(final JSONObject info) throws JSONException {
			if (info == null) {
				return null;
			}

			final JSONObject configObj = info.getJSONObject(skipParamsKey);
			final boolean enabled = configObj.optInt(enabledFlagKey, 1) == 1;
			final int countdown = configObj.optInt(closeDelayKey, 0);
			final int timeout = configObj.optInt("tsd", 0);
			final int timing = info.optInt("tim", 0);
			final SkipAd skipAd = new SkipAd(enabled, countdown);
			skipAd.setTiming(timing);
			skipAd.setTimeoutSeconds(timeout);
			final JSONObject position = info.optJSONObject(positionObjectKey);
			if (position != null) {
				final String horizontalValue = position.optString(horizontalKey, "");
				final Edge horizontal;
				if ("left".equals(horizontalValue)) {
					horizontal = Edge.LEFT;
				} else {
					horizontal = Edge.RIGHT;
				}

				final String verticalValue = position.optString(AdResponseParser.verticalKey, "");
				final Edge vertical;
				if ("bottom".equals(verticalValue)) {
					vertical = Edge.BOTTOM;
				} else {
					vertical = Edge.TOP;
				}
				skipAd.setHorizontal(horizontal);
				skipAd.setVertical(vertical);
			}

			final String label;
			if (info.isNull(labelKey)) {
				label = null;
			} else {
				label = info.optString(labelKey);
			}
			skipAd.setLabel(label);

			final String extraText;
			if (info.isNull(extraTextKey)) {
				extraText = null;
			} else {
				extraText = info.optString(extraTextKey);
			}
			skipAd.setText(extraText);

			return skipAd;
		}

		/**
		 * Splits on a lowercase "x": "300x250" gives [300, 250], and "1x2x3" gives [1, 2] with the
		 * rest ignored. "300x" splits into one piece, because split drops trailing empty strings,
		 * and gives null. "300X250" or non-numeric parts also give null.
		 */
		protected int[] parseSize(final String strSize) {
			if (!strSize.contains("x")) {
				return null;
			}
			final String[] pieces = strSize.split("x");
			if (pieces.length < 2) {
				return null;
			}
			try {
				final int[] size = new int[2];
				size[0] = Integer.parseInt(pieces[0]);
				size[1] = Integer.parseInt(pieces[1]);
				return size;
			} catch (Exception e) {
				// Continue to return null
			}
			return null;
		}

		/**
		 * The URL, type and value are all required, and a resource missing any of them gives null
		 * rather than a partial Resource.
		 */
		protected Resource parseResource(final JSONObject resource) {
			if (resource == null) {
				return null;
			}

			try {
				final String url = resource.getString(resourceUrlKey);
				final String type = resource.getString(resourceTypeKey);
				final String value = resource.getString(resourceValueKey);
				return new Resource(url, type, value);
			} catch (JSONException e) {
				return null;
			}
		}

		/**
		 * Null or unrecognized creative types fall through to VIDEO, so the result is never null.
		 */
		protected VastCreative.Type parseCreativeType(final String creativeType) {
			if (videoTypeValue.equals(creativeType)) {
				return VastCreative.Type.VIDEO;
			} else if (displayTypeValue.equals(creativeType)) {
				return VastCreative.Type.DISPLAY;
			} else if (endcardTypeValue.equals(creativeType)) {
				return VastCreative.Type.ENDCARD;
			} else if (storeLinkTypeValue.equals(creativeType)) {
				return VastCreative.Type.STORE_LINK;
			} else {
				// Default to video
				return VastCreative.Type.VIDEO;
			}
		}
	}
}
