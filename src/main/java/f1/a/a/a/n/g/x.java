package f1.a.a.a.n.g;

import org.json.JSONObject;

public interface x {
    JSONObject a(w requestData);
}
