/*
 * Data-binding mapper for the app module that binds no layouts itself. Its layout table is empty,
 * so both getDataBinder overloads return null and leave binding to the library mappers listed by
 * collectDependencies. The string-tag lookup returns 0 for every tag, and the BR lookup knows only
 * id 0, "_all". The lookup tables are static and filled once when their classes load.
 */
package com.xh.gqstu;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
 private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

 static {
    AppMethodBeat.i(183);
    // Empty table: no layout id is mapped.
    INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);
  AppMethodBeat.o(183);
  }

 @Override
 public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
   AppMethodBeat.i(171);
   // SparseIntArray.get returns 0 for a missing key, so with an empty table every layoutId gives
   // 0. The tag check is then skipped and null is returned.
   int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
   if (localizedLayoutId > 0 && view.getTag() == null) {
     RuntimeException exception = new RuntimeException("view must have a tag");
     AppMethodBeat.o(171);
     throw exception;
   }
  AppMethodBeat.o(171);
  return null;
  }

 @Override
 public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
   AppMethodBeat.i(174);
   // A null or empty views array skips the check and returns null.
   if (views != null && views.length != 0) {
     int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
     if (localizedLayoutId > 0 && views[0].getTag() == null) {
       RuntimeException exception = new RuntimeException("view must have a tag");
       AppMethodBeat.o(174);
       throw exception;
     }
   }
  AppMethodBeat.o(174);
  return null;
  }


 @Override
 public int getLayoutId(String tag) {
    AppMethodBeat.i(175);
   if (tag == null) {
      AppMethodBeat.o(175);
      return 0;
   }
   Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
   AppMethodBeat.o(175);
   // An unknown tag maps to 0, the same as a null tag.
   return tmpVal == null ? 0 : tmpVal;
  }

 @Override
 public String convertBrIdToString(int localId) {
    AppMethodBeat.i(178);
   // Returns null for any id other than 0.
   String tmpVal = InnerBrLookup.sKeys.get(localId);
   AppMethodBeat.o(178);
   return tmpVal;
  }

 @Override
 public List<DataBinderMapper> collectDependencies() {
    AppMethodBeat.i(180);
   // Capacity 5 matches the five mappers added below, in this order.
   ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
   result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
   result.add(new com.chad.library.DataBinderMapperImpl());
   result.add(new com.xh.photoplus.DataBinderMapperImpl());
   result.add(new com.xh.wronganswermodule.DataBinderMapperImpl());
   result.add(new com.zaze.utils.DataBinderMapperImpl());
    AppMethodBeat.o(180);
   return result;
  }

  private static class InnerBrLookup {
   /**
    * Holds only BR id 0, which is "_all".
    */
   static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
        AppMethodBeat.i(191);
        sKeys.put(0, "_all");
        AppMethodBeat.o(191);
    }
  }

  private static class InnerLayoutIdLookup {
   /**
    * Empty map, so getLayoutId finds no tag.
    */
   static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);

    static {
        AppMethodBeat.i(3);

        AppMethodBeat.o(3);
    }
  }

}
