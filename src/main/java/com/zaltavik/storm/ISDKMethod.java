/*
 * Declares one callback that receives its arguments as a JSON object.
 */
package com.zaltavik.storm;

import org.json.JSONObject;

public interface ISDKMethod
{
    public void run(JSONObject params);
}
