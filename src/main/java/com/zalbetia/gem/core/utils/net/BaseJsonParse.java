/*
 * Parses a response envelope of success, code, message and data.adConfig into a JsonBean, filling
 * an entity object by reflection. The entity type is read from the generic superclass. The parser
 * therefore only works through a subclass that fixes the type argument, such as an anonymous new
 * BaseJsonParse<Foo>(){}.
 */
package com.zalbetia.gem.core.utils.net;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonParse<EntityBean> {

    /**
     * Returns null if the text is not JSON, or if any of success, code, message, data or
     * data.adConfig is missing or of the wrong type. The returned bean itself may be null when no
     * field matched or a value did not fit its field's type.
     */
    public JsonBean<EntityBean> parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Boolean success = jsonObject.getBoolean("success");
            Integer code = jsonObject.getInt("code");
            String message = jsonObject.getString("message");
            // todo 获取的必须是 JSONArray 或者 JSONObject 的类名，现在是写死的如果后期调用成功的接口返回的数据结构改变，这里也要随之改变
            JSONObject object = jsonObject.getJSONObject("data").getJSONObject("adConfig");
            //对bean类进行赋值
            return new JsonBean<>(
                    success,
                    code,
                    message,
                    parseEntityBean(object));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private EntityBean parseEntityBean(JSONObject json) {
        try {
            boolean flag = false;
            //反射获取class
            Class<EntityBean> c = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            EntityBean object = c.newInstance();
            //获取泛型类的所有属性
            Field[] fields = c.getDeclaredFields();
            //遍历属性并赋值
            for (Field field : fields) {
                field.setAccessible(true);
                // Only fields whose declared name equals a JSON key are set, and each gets the raw
                // JSON value. The field type must accept that value, for example a numeric key
                // into an Integer or Object field; otherwise no bean is returned.
                if (json.has(field.getName())) {
                    flag = true;
                    field.set(object, json.get(field.getName()));
                }
            }
            // If no field name matched any key, the new instance is discarded and null is
            // returned.
            if (flag) return object;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class JsonBean<EntityBean> {
        private Boolean success;
        private Integer code;
        private String message;
        private EntityBean bean;

        private JsonBean(Boolean success, Integer code, String message, EntityBean bean) {
            this.success = success;
            this.code = code;
            this.message = message;
            this.bean = bean;
        }
        public Boolean getSuccess() {
            return success;
        }
        public Integer getCode() {
            return code;
        }
        public String getMessage() {
            return message;
        }
        public EntityBean getBean() {
            return bean;
        }

        @Override
        public String toString() {
            return "JsonBean{" + "success=" + success + ", code=" + code + ", message='" + message + '\'' + ", bean=" + bean + '}';
        }
    }
}
