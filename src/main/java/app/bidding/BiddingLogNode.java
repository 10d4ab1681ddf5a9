package app.bidding;

import com.smartadserver.android.library.coresdkdisplay.util.n_2;

import cp.c_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BiddingLogNode extends c_2 {

  /**
   * Object containing bidding information
   */
  private JSONObject data;

  /**
   * Creates a bidding node from an amount and a currency
   */
  public BiddingLogNode(double CPM, String currency) {
    Map<String, Object> biddingMap = new HashMap();

    //insert the amount
    biddingMap.put("amount", CPM);

    //insert the currency
    biddingMap.put("currency", currency);

    try {
      JSONObject biddingObject = n_2.n(biddingMap);

      // data stays null when the map converts to an empty object or the conversion throws. In
      // either case a() returns null.
      if (biddingObject.length() > 0) {
        data = biddingObject;
      }
    } catch (JSONException e) {
      vp.a_2.g().c("SASLogBiddingNode",
                            "Error while creating the SASLogBiddingNode");
    }
  }

  /**
   * May return null, so callers must check before using the result.
   */
  @Override public JSONObject a() {
    return data;
  }

  @Override public String b() {
    return "bidding";
  }
}
