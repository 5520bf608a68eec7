/*
 * Holds process-wide ad settings fetched from a remote configuration service, plus the device's
 * current city, and answers which ad types are switched on right now. loadConfig must come first:
 * it stores the game id and fires the config request and two city lookups without waiting for any
 * of them. Until the config arrives tbAdConfig is null, and each query falls back to a fixed
 * default. After that, most answers depend on whether the current city appears in the configured
 * shield list and on an hour window string such as "8,22".
 */
package com.oo.sdk.config;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalbetia.gem.core.utils.StringUtil;
import com.zalbetia.gem.core.utils.net.BaseJsonParse;
import com.zalbetia.gem.core.utils.net.HttpConnectionHelper;
import com.zalbetia.gem.core.utils.net.WebAccessThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class BmobMgr {
    /**
     * Eager singleton; every caller, the city callbacks included, shares this one instance.
     */
    private static final BmobMgr sBmobMgr = new BmobMgr();
    private String appId;
    private TbAdHeightenConfigJsonParse.TbAdHeightenConfig tbAdConfig;
    /**
     * City text used until a lookup succeeds; it matches a shield list only if that list contains
     * this whole string.
     */
    private String mcityName = "北京市，厦门市";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BmobMgr()
    {

    }

    public static BmobMgr getInstance()
    {
        return sBmobMgr;
    }

    public void loadConfig(String appId)
    {
        // appId must be set before loadBmob runs, because loadBmob sends it as the gameId
        // parameter.
        this.appId = appId;
        loadBmob();

        // The city requests run apart from the config request, so any of them may finish first,
        // and queries combine whatever has arrived by then.
        loadMyCity();
    }

    /**
     * Picks the timed video interval for shielded or unshielded cities, and returns 0 when no
     * config has arrived.
     */
    public int getTimingTime()
    {
        if(tbAdConfig==null){
            return 0;
        }
        if(!isCityOpenReward())
        {
            return tbAdConfig.getShieldCityTimingVideoCoolTime();
        }
        else{
            return tbAdConfig.getNoShieldCityTimingVideoCoolTime();
        }
    }

    public int getCoolTime()
    {
        if(tbAdConfig==null){
            // Without config the cool time is 180000 (3 x 60 x 1000).
            return 60*3*1000;
        }
        if(!isCityOpenReward())
        {
            return tbAdConfig.getShieldCityNoTimingVideoCoolTime();
        }
        else{
            return tbAdConfig.getNoShieldCityNoTimingVideoCoolTime();
        }
    }

    /**
     * The full-screen and timing switches are hour windows chosen by the city's shield status, and
     * both are closed when there is no config.
     */
    public boolean getFullScreenOpen(){
        if(tbAdConfig==null){
            return false;
        }
        if(!isCityOpenReward()) {
            return getTimeOpen(tbAdConfig.getShieldCityFullscreenSwitch());
        }
        else{
            return getTimeOpen(tbAdConfig.getNoShieldCityFullscreenSwitch());
        }
    }
    public boolean getTimingOpen()
    {
        if(tbAdConfig==null){
            return false;
        }
        if(!isCityOpenReward()) {
            return getTimeOpen(tbAdConfig.getShieldCityTimingSwitch());
        }
        else{
            return getTimeOpen(tbAdConfig.getNoShieldCityTimingSwitch());
        }
    }

    public void loadBmob()
    {
        try {
            WebAccessThread webAccessThread = new WebAccessThread("http://adconfig.config.example/ad/heightenConfig/getAdConfig", false, new WebAccessThread.WebAccessResponse() {
                @Override
                public void onResponse(HttpConnectionHelper.ConnectResult response) {
                    Log.i("ydgame","response:"+response.getResult()+";code:"+response.getResponseCode());
                    // Only a 200 response with a non-empty body is parsed; a parse that yields no
                    // bean leaves any earlier config in place.
                    if(response!=null&&response.getResponseCode()==200&&StringUtil.isNotEmpty(response.getResult()))
                    {
                        BaseJsonParse.JsonBean<TbAdHeightenConfigJsonParse.TbAdHeightenConfig> tbAdHeightenConfigJsonBean = new TbAdHeightenConfigJsonParse().parseJson(response.getResult());
                        if(tbAdHeightenConfigJsonBean==null||tbAdHeightenConfigJsonBean.getBean()==null){
                            Log.i("ydgame","后台数据解析异常");
                            return;
                        }
                        Log.i("ydgame","tbAdHeightenConfigJsonBean:"+tbAdHeightenConfigJsonBean.toString());
                        // Replaces the whole config object in one assignment; nothing is merged
                        // with earlier settings.
                        tbAdConfig = tbAdHeightenConfigJsonBean.getBean();
                    }
                    else{
                        Log.i("ydgame","后台配置信息获取失败");
                    }
                }
            });
            Map<String,Object> params = new HashMap<>();
            params.put("gameId",appId);
            webAccessThread.executeSafe(params);
        }
        catch (Exception e)
        {
            Log.i("ydgame","获取当前城市失败");
            e.printStackTrace();
        }
    }

    public void loadMyCity()
    {
        try{
            // Two separate city lookups are fired, and each one that succeeds overwrites the city,
            // so the last to respond decides. Failures and malformed JSON are swallowed and leave
            // the previous city in place.
            WebAccessThread webAccessThread = new WebAccessThread("https://api.bilibili.com/x/web-interface/zone?jsonp=jsonp", false, new WebAccessThread.WebAccessResponse() {
                @Override
                public void onResponse(HttpConnectionHelper.ConnectResult response) {
                    try {
                        if (response != null && response.getResponseCode() == 200 &&
                                StringUtil.isNotEmpty(response.getResult())) {
                            JSONObject jsonObject = new JSONObject(response.getResult());
                            // Expects a data object that holds a city string; a missing key throws
                            // a JSONException, which the catch below absorbs.
                            String cityName = jsonObject.getJSONObject("data").getString("city");
                            Log.i("ydgame","通过bilibili接口获取当前所在城市:"+cityName);
                            BmobMgr.getInstance().setCityName(cityName);
                        } else {
                            Log.i("ydgame","通过bilibili接口获取当前城市失败");
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            webAccessThread.executeSafe();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            WebAccessThread webAccessThread = new WebAccessThread("http://ip.geo.iqiyi.com/cityjson?format=json&ip=", false, new WebAccessThread.WebAccessResponse() {
                @Override
                public void onResponse(HttpConnectionHelper.ConnectResult response) {
                    try {
                        if (response != null && response.getResponseCode() == 200 &&
                                StringUtil.isNotEmpty(response.getResult())) {
                            JSONObject jsonObject = new JSONObject(response.getResult());
                            String cityName = jsonObject.getJSONObject("data").getString("city");
                            Log.i("ydgame","通过爱奇艺接口获取当前所在城市:"+cityName);
                            BmobMgr.getInstance().setCityName(cityName);
                        } else {
                            Log.i("ydgame","通过爱奇艺接口获取当前城市失败");
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            webAccessThread.executeSafe();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setCityName(String cityName)
    {
        // A null name is ignored, so the previous city stays in use.
        if(cityName==null){
            return;
        }
        this.mcityName = cityName;
    }

    /**
     * Banner and insert ads are off while no config has arrived.
     */
    public boolean isOpenBanner(){
        if(tbAdConfig != null){
            if(!getTimeOpen(tbAdConfig.getBannerSwitch())){
                return false;
            }
            return true;
        }
        return false;
    }
    /**
     * Unlike banner, splash defaults to on while no config has arrived.
     */
    public boolean isOpenSplash(){
        if(tbAdConfig != null){
            if(!getTimeOpen(tbAdConfig.getSplashSwitch())){
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Defaults to on without config; once config exists, it returns the hour window result from
     * getFullScreenOpen.
     */
    public boolean isOpenFullScreen(){
        if(tbAdConfig!=null) {
            if(!getFullScreenOpen())
            {
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean isOpenTimingAd(){
        if(tbAdConfig!=null) {
            if(!getTimingOpen())
            {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean isOpenInsert(){
        if(tbAdConfig != null){
            if(!getTimeOpen(tbAdConfig.getInsertSwitch())){
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * The non-shielded settings apply unless the shield list contains the current city as a
     * substring; for example, with a list "X,Y" and city "Y", the city is shielded. Without
     * config, no city is shielded.
     */
    public boolean isCityOpenReward()
    {
        boolean isOpenReward = true;
        if(tbAdConfig != null)
        {
            String shieldcity = tbAdConfig.getCityShield();
            if(shieldcity.contains(mcityName))
            {
                isOpenReward=false;
                Log.i("ydgame", "当前所在的城市屏蔽广告");
            }
        }
        return isOpenReward;
    }

    /**
     * timeStr is "start,end" in hours, and the window is open when start <= current local hour <
     * end. For example, "8,22" is open from 8:00 through 21:59 and closed at 22. A window that
     * wraps midnight, such as "22,6", never opens, and fewer than two parts or non-numeric parts
     * mean closed.
     */
    public boolean getTimeOpen(String timeStr)
    {

        Date date = new Date();
        int hours = date.getHours();
        String[] timeArray = timeStr.split(",");
        if(timeArray.length<2)
            return false;
        try
        {
            int startTime = Integer.parseInt(timeArray[0]);
            int endTime = Integer.parseInt(timeArray[1]);
            if(hours>=startTime&&hours<endTime)
            {
                return true;
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Weighted pick that returns an index into weight, using prefix sums to bound each item's
     * range of draws. For [1, 2, 1, 1, 3] the sums are [0, 1, 3, 4, 5, 8] and the draw is in 0..7.
     * A draw of 0 gives index 0, 3 gives index 2, and 7 gives index 4, whose range 5..7 matches
     * its weight of 3.
     */
    public int random(List<Integer> weight){ // weight ： 每个物品占的权重， 如 [1, 2, 1, 1, 3]
        List<Integer> weightTmp = new ArrayList<Integer>(weight.size() + 1);
        weightTmp.add(0);

        Integer sum = 0;   //weightTmp [0, 1, 3, 4, 5, 8]
        for(Integer d : weight){
            sum += d;
            weightTmp.add(sum);
        }

        Random random = new Random();
        // A zero or negative total leaves nothing to draw (nextInt would throw): the result is
        // index 0, as it also is for an empty list.
        if (sum <= 0){
            return 0;
        }
        int rand = random.nextInt(sum);

        int index = 0;
        // The scan runs from the largest bound down, and the first bound not above rand marks the
        // item; index 0 never matches here and is the fallback for draws below weightTmp[1].
        for (int i = weightTmp.size() - 1; i > 0; i--){
            if (rand >= weightTmp.get(i)) {
                index = i;
                break;
            }
        }

        return index;
    }
}
