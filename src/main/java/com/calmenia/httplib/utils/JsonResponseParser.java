/*
 * Turns a request's JSON body string into an instance of the requested result class with Gson;
 * BaseHttpCallBack calls it directly.
 */
package com.calmenia.httplib.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.xutils.http.request.UriRequest;

public class JsonResponseParser<T> {

        /**
         * 检查与实体类的对应关系，如果不是很明确此处不用理会
         *
         * @param request
         *            网络请求参数实体UriRequest
         */
        public void checkResponse(UriRequest request) throws Throwable {

        }
        /**
         * 将服务器返回的json字串根据指定的类转化成实体类
         *
         * @param resultType
         *            返回值类型（可能带有泛型信息）
         * @param resultClass
         *            返回值类型
         * @param result
         *            json字符串
         */
        @SuppressWarnings("unchecked")
        public T parse(Type resultType, Class<?> resultClass, String result)
                throws Throwable {
            // A new Gson instance is built on every call, so nothing carries over between parses.
            Gson gson = new Gson();// 获得String转换成类的实体工具
            // Only resultClass is passed to Gson, so type arguments carried in resultType are not
            // used. The unchecked cast to T relies on the caller asking for a matching T, and Gson
            // yields null for a null or empty result.
            return (T) gson.fromJson(result, resultClass);
        }
    }
