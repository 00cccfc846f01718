/*
 * Holds the list of known article tags and changes it in two ways: a full rebuild from every
 * article's tags, or adding one tag at the front. Both set a newly built list on the state.
 */
package com.elravia.ritter.store;

import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.models.document.Article;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class StoreManagerArticleTags {
    public static State<ArrayList<String >> tags = new State<>();

    public static class Actions{
        public static void syncTagsFromAllArticles(ArrayList<Article> allArticleList){
            // The HashSet drops duplicates, so the result follows hash order, not article order;
            // an empty article list yields an empty, non-null list.
            Set<String > tagSet = new HashSet<>();
            for(Article article: allArticleList){
                for(String t: article.getTags()){
                    tagSet.add(t);
                }
            }
            ArrayList<String> tags = new ArrayList<>();
            for(String tag: tagSet){
                tags.add(tag);
            }

            StoreManagerArticleTags.tags.set(tags);
        }

        /**
         * Example: with ["a","b"], addTag("c") sets ["c","a","b"] and addTag("a") sets an equal
         * copy. A null tag never equals t, so a null is prepended.
         */
        public static void addTag(String tag){
            ArrayList<String> oldTags = StoreManagerArticleTags.tags.get();
            ArrayList<String> newTags = new ArrayList<>();
            boolean exists = false;
            if(oldTags != null){
                for(String t : oldTags){
                    newTags.add(t);
                    if(t.equals(tag)){
                        exists = true;
                    }
                }
            }
            if(!exists){
                newTags.add(0, tag);
            }

            StoreManagerArticleTags.tags.set(newTags);
        }
    }
}
