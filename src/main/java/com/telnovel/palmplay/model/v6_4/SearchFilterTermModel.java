/*
 * Pairs one item of a CommonInfo subtype with an array of term strings.
 */
package com.telnovel.palmplay.model.v6_4;

import com.telnovel.palmplay.model.CommonInfo;

public class SearchFilterTermModel<T extends CommonInfo> {
        public T item;
       public String[] termList;
}
