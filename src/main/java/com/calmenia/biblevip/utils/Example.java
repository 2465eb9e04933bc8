/*
 * Runs ScriptureCopyUtil.render on three sample verses with a series of ScriptureCopyTemplate
 * layouts and prints each result to standard output. Templates are built by chaining setPrefix,
 * setBody and setSuffix, each holding text with placeholders such as #b#, #c#, #v#, #vl#, #n#, #s#
 * and #fn#, which render fills in. getDefaultStyle collects eleven such templates, starting with
 * ScriptureCopyTemplate.defaultTemplate(), and several of the cases in main repeat entries from
 * it. initCopyData supplies the input for every case.
 */
package com.calmenia.biblevip.utils;

import java.util.ArrayList;
import java.util.List;

public class Example {
    public static void main(String[] args) {
        /**
         * 第一种
         */
        System.out.println("===============1===============\n");
        // Case 1 passes null instead of a template, so the layout is whatever render applies when
        // no template is given.
        List<ScriptureCopyModel> modelList = initCopyData();
        String info = ScriptureCopyUtil.render(modelList, null);
        System.out.println(info);

        /**
         * 第二种
         */
        System.out.println("===============2===============\n");
        // The list is rebuilt before every render, so each case starts from newly created models
        // instead of the objects handed to an earlier render.
        modelList = initCopyData();
        // Only body and suffix are set here; this is the same layout as the third getDefaultStyle
        // entry.
        ScriptureCopyTemplate template = new ScriptureCopyTemplate()
                .setBody("#fn##s#").setSuffix(" (#b# #c#:#vl# #tm#)");
        info = ScriptureCopyUtil.render(modelList, template);
        System.out.println(info);

        //第3种
        System.out.println("=============3=================\n");
        modelList = initCopyData();
        template = new ScriptureCopyTemplate()
                .setPrefix("#b#").setBody("#n##c#:#v# #s#");
        info = ScriptureCopyUtil.render(modelList, template);
        System.out.println(info);

        //第4种
        System.out.println("=============4=================\n");
        modelList = initCopyData();
        template = new ScriptureCopyTemplate()
                .setPrefix("#b# #c#").setBody("#n##v#.#s#");
        info = ScriptureCopyUtil.render(modelList, template);
        System.out.println(info);

        //第5种
        System.out.println("=============5=================\n");
        modelList = initCopyData();
        template = new ScriptureCopyTemplate()
                .setPrefix("#b# #c##n#")
                .setBody("#v#.#s#");
        info = ScriptureCopyUtil.render(modelList, template);
        System.out.println(info);

        //第6种
        System.out.println("=============6=================\n");
        modelList = initCopyData();
        template = new ScriptureCopyTemplate()
                .setPrefix("#b# #c#:#vl#")
                .setBody("#n##s#");
        info = ScriptureCopyUtil.render(modelList, template);
        System.out.println(info);

        //第7种
        System.out.println("=============7=================\n");
        modelList = initCopyData();
        // #fn# appears twice in a row here, as in the eighth getDefaultStyle entry.
        template = new ScriptureCopyTemplate()
                .setBody("#fn##fn##b# #c#:#v##n##s#");
        info = ScriptureCopyUtil.render(modelList, template);
        System.out.println(info);

        //第8种
        System.out.println("=============8=================\n");
        modelList = initCopyData();
        // Cases 8 and 9 differ only in #bm# versus #b# inside the brackets.
        template = new ScriptureCopyTemplate()
                .setBody("#fn#【#bm# #c#:#v#】#s#");
        info = ScriptureCopyUtil.render(modelList, template);
        System.out.println(info);

        //第9种
        System.out.println("=============9=================\n");
        modelList = initCopyData();
        template = new ScriptureCopyTemplate()
                .setBody("#fn#【#b# #c#:#v#】#s#");
        info = ScriptureCopyUtil.render(modelList, template);
        System.out.println(info);

    }

    /**
     * Returns a new list on every call, holding eleven templates at indexes 0 to 10; the inline
     * 第N种 comments count from the first entry, so 第3种 sits at index 2.
     */
    public static List<ScriptureCopyTemplate> getDefaultStyle() {
        List<ScriptureCopyTemplate> templateList = new ArrayList<>();
        templateList.add(ScriptureCopyTemplate.defaultTemplate());
        // Sets an explicit empty prefix, unlike the entries built after it, which leave the prefix
        // unset.
        templateList.add(new ScriptureCopyTemplate().setPrefix("")
                .setBody("#s#")
                .setSuffix(" (#b# #c#:#vl#)"));

        //第3种
        templateList.add(new ScriptureCopyTemplate().setBody("#fn##s#")
                .setSuffix(" (#b# #c#:#vl# #tm#)"));

        //第4种
        templateList.add(new ScriptureCopyTemplate().setBody("#fn##s#")
                .setSuffix(" (#b# #c#:#vl#)"));

        //第5种
        templateList.add(new ScriptureCopyTemplate().setPrefix("#b# #c#")
                .setBody("#n##v#.#s#"));

        //第6种
        templateList.add(new ScriptureCopyTemplate().setPrefix("#b# #c##n#")
                .setBody("#v#.#s#"));

        //第7种
        templateList.add(new ScriptureCopyTemplate().setPrefix("#b# #c#:#vl#")
                .setBody("#n##s#"));

        //第8种
        templateList.add(new ScriptureCopyTemplate().setBody("#fn##fn##b# #c#:#v##n##s#"));

        templateList.add(new ScriptureCopyTemplate().setBody("#fn#【#bm# #c#:#v#】#s#"));

        templateList.add(new ScriptureCopyTemplate().setBody("#fn#【#b# #c#:#v#】#s#"));

        // 第11种
        ScriptureCopyTemplate template = new ScriptureCopyTemplate();
        // The suffix assembles to "#n#【圣经·#b##c#章#vl#节】" and is paired with a body of just "#s#".
        StringBuilder suffix = new StringBuilder();
        suffix.append("#n#【圣经·").append("#b##c#章")
                .append("#vl#节】");
        // setBody returns the template itself, which lets setSuffix be chained before the same
        // object is added.
        template.setBody("#s#").setSuffix(suffix.toString());
        templateList.add(template);
        return templateList;
    }


    public static List<ScriptureCopyModel> initCopyData(){
        // Three verses of chapter 1 in ascending order (verses 1, 2, 3), all with the same
        // translation, book and verseLinks "1-3"; only the verse number and content differ.
        List<ScriptureCopyModel> list = new ArrayList<>();
        ScriptureCopyModel model1 = new ScriptureCopyModel();
        model1.setTranslation("圣经和合本");
        model1.setTranslationMin("和合本");
        model1.setBook("创世记");
        model1.setBookMin("创");
        model1.setVerseLinks("1-3");
        model1.setChapter(1);
        model1.setVerse(1);
        model1.setContent("起初　神创造天地。");

        ScriptureCopyModel model2 = new ScriptureCopyModel();
        model2.setTranslation("圣经和合本");
        model2.setTranslationMin("和合本");
        model2.setBook("创世记");
        model2.setBookMin("创");
        model2.setVerseLinks("1-3");
        model2.setChapter(1);
        model2.setVerse(2);
        model2.setContent("地是空虚混沌，渊面黑暗；神的灵运行在水面上。");

        ScriptureCopyModel model3 = new ScriptureCopyModel();
        model3.setTranslation("圣经和合本");
        model3.setTranslationMin("和合本");
        model3.setBook("创世记");
        model3.setBookMin("创");
        model3.setVerseLinks("1-3");
        model3.setChapter(1);
        model3.setVerse(3);
        model3.setContent("神说：“要有光”，就有了光。");
        list.add(model1);
        list.add(model2);
        list.add(model3);
        return list;
    }

}
