/*
 * Extends BaseResponse with a package-private data field holding a list of
 * MyBileStudyGroupFindUserjoinDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyBileStudyGroupFindUserjoinDto;

import java.util.List;

/**
 *  圣经学习小组获取加入的学习小组列表
 */
public class MyBileStudyGroupFindUserjoinResponse extends BaseResponse {


    /**
     * Package-private, and the getter returns this same list instance, not a copy.
     */
    List<MyBileStudyGroupFindUserjoinDto> data;

    public List<MyBileStudyGroupFindUserjoinDto> getData() {
        return data;
    }

    public void setData(List<MyBileStudyGroupFindUserjoinDto> data) {
        this.data = data;
    }
}
