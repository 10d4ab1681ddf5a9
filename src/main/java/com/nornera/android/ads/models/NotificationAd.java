/*
 * Models a "notification" ad: title, description, HTML link or inline markup, icon and image
 * links, and sound and vibration flags. These are read from JSON and written back. parseFromJSON
 * lets Ad parse its own fields first and then fills these. parseToJSON builds on Ad's JSON in the
 * same way.
 */
package com.nornera.android.ads.models;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.MappingException;

import org.json.JSONException;
import org.json.JSONObject;

@ApiAccess
public class NotificationAd
    extends Ad
{
  private static final long serialVersionUID = 5383736211745408229L;

  private String title;
  private String description;
  private String htmlUrl;
  private String html;
  private String iconUrl;
  private String imageUrl;
  private boolean soundEnabled;
  private boolean vibrationEnabled;

  public NotificationAd(JSONObject jsonObject)
      throws MappingException
  {
    super(jsonObject, "notification");
  }

  public String getDescription()
  {
    return description;
  }

  public String getHtml()
  {
    return html;
  }

  public String getHtmlUrl()
  {
    return htmlUrl;
  }

  public String getIconUrl()
  {
    return iconUrl;
  }

  public String getImageUrl()
  {
    return imageUrl;
  }

  public String getTitle()
  {
    return title;
  }

  public boolean isSoundEnabled()
  {
    return soundEnabled;
  }

  public boolean isVibrationEnabled()
  {
    return vibrationEnabled;
  }

  @Override public void parseFromJSON(JSONObject jsonObject)
      throws MappingException
  {
    super.parseFromJSON(jsonObject);

    // A missing key leaves the field null, because null is passed as the fallback.
    title = jsonObject.optString("title", null);
    description = jsonObject.optString("description", null);
    htmlUrl = jsonObject.optString("html_url", null);

    try
    {
      // html is only touched when "markup" exists; a JSONException from reading it is ignored and
      // html keeps its earlier value.
      if (jsonObject.has("markup"))
      {
        html = jsonObject.getString("markup");
      }
    }
    catch (JSONException e)
    {
    }

    // A missing flag counts as enabled.
    soundEnabled = jsonObject.optBoolean("sound_enabled", true);
    vibrationEnabled = jsonObject.optBoolean("vibration_enabled", true);

    // Without "icon_url", the "image_url" value is used as the icon instead
    iconUrl = jsonObject.optString("icon_url", null);
    imageUrl = jsonObject.optString("image_url", null);
    // Example: with only "image_url" set to "a", iconUrl becomes "a" and imageUrl becomes null, so
    // writing back emits "a" under "icon_url" only; with both keys set, each keeps its own value.
    if (iconUrl == null)
    {
        iconUrl = imageUrl;
        imageUrl = null;
    }
  }

  @Override public JSONObject parseToJSON()
  {
    // putOpt leaves out null fields instead of writing them. Any exception is swallowed and the
    // JSON built so far is returned.
    final JSONObject json = super.parseToJSON();
    try
    {
      json.putOpt("title", title);
      json.putOpt("description", description);
      json.putOpt("icon_url", iconUrl);
      json.putOpt("image_url", imageUrl);
      json.putOpt("html_url", htmlUrl);
      if (html != null)
      {
        json.put("markup", html);
      }
      json.putOpt("sound_enabled", soundEnabled);
      json.putOpt("vibration_enabled", vibrationEnabled);
    }
    catch (Exception e)
    {
    }

    return json;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  @Override public String getAdContentType()
  {
    return "notification";
  }

  @Override public boolean isVideo()
  {
    return false;
  }


}
