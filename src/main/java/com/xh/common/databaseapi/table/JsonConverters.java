/*
 * Converts greenDAO entity properties to and from JSON text columns through one shared Gson
 * instance. GsonConverter holds the target Type, and each public subclass fixes that type with a
 * TypeToken or a class. WrongLabelListConverter passes its work to a StringListConverter, so only
 * the label strings reach the column. whereListHolds builds LIKE filters for integer-list columns
 * written by IntegerListConverter.
 */
package com.xh.common.databaseapi.table;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xh.common.bean.OfflineQuestionAnswer;
import com.xh.common.bean.QuestionExperience;
import com.xh.common.databaseapi.table.bean.AnswerDtoBean;
import com.xh.common.databaseapi.table.bean.StudentTagBean;
import com.xh.common.databaseapi.table.bean.WrongLabelDto;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.query.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * greenDAO converters that keep list and object columns as JSON text, so list columns can be
 * filtered with LIKE.
 */
public final class JsonConverters {

    /**
     * Shared by every converter; a Gson instance can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    private JsonConverters() {
    }

    /**
     * Adds to builder that the integer list column (JSON such as [1,12]) holds id as a whole
     * element, so 1 does not match [12].
     */
    public static <T> QueryBuilder<T> whereListHolds(QueryBuilder<T> builder, Property column, int id) {
        // The four patterns cover id as the sole, first, middle or last element. For id=1 they are
        // "[1]", "[1,%", "%,1,%" and "%,1]", and "[12]" matches none of them. This depends on
        // Gson's compact output having no spaces after commas.
        return builder.whereOr(column.like("[" + id + "]"), column.like("[" + id + ",%"),
                column.like("%," + id + ",%"), column.like("%," + id + "]"));
    }

    abstract static class GsonConverter<P> implements PropertyConverter<P, String> {
        /**
         * Used for both reading and writing, so generic element types such as ArrayList<Integer>
         * survive erasure.
         */
        private final Type type;

        GsonConverter(Type type) {
            this.type = type;
        }

        @Override
        public P convertToEntityProperty(String databaseValue) {
            // A null or empty column reads back as a null property.
            if (databaseValue == null || databaseValue.isEmpty()) {
                return null;
            }
            // Malformed JSON or a type mismatch makes Gson throw a RuntimeException; returning
            // null lets the row load instead of failing.
            try {
                return GSON.fromJson(databaseValue, type);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public String convertToDatabaseValue(P entityProperty) {
            // A null property stays a null column, so null and an empty list ("[]") remain
            // distinct.
            return entityProperty == null ? null : GSON.toJson(entityProperty, type);
        }
    }

    public static class StringListConverter extends GsonConverter<List<String>> {
        public StringListConverter() {
            // The anonymous TypeToken subclass captures ArrayList<String>, so Gson builds that
            // concrete list with String elements.
            super(new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }

    public static class IntegerListConverter extends GsonConverter<List<Integer>> {
        public IntegerListConverter() {
            super(new TypeToken<ArrayList<Integer>>() {
            }.getType());
        }
    }

    public static class StudentTagListConverter extends GsonConverter<List<StudentTagBean>> {
        public StudentTagListConverter() {
            super(new TypeToken<ArrayList<StudentTagBean>>() {
            }.getType());
        }
    }

    public static class AnswerDtoConverter extends GsonConverter<AnswerDtoBean> {
        public AnswerDtoConverter() {
            super(AnswerDtoBean.class);
        }
    }

    public static class QuestionExperienceConverter extends GsonConverter<QuestionExperience> {
        public QuestionExperienceConverter() {
            super(QuestionExperience.class);
        }
    }

    public static class OfflineQuestionAnswerConverter extends GsonConverter<OfflineQuestionAnswer> {
        public OfflineQuestionAnswerConverter() {
            super(OfflineQuestionAnswer.class);
        }
    }

    /** Stores only the label ids (["3","5"]), which is what the wrong-reason filter matches. */
    public static class WrongLabelListConverter implements PropertyConverter<List<WrongLabelDto>, String> {
        private final StringListConverter labels = new StringListConverter();

        @Override
        public List<WrongLabelDto> convertToEntityProperty(String databaseValue) {
            // An unreadable or empty column gives null, the same as saving a null list.
            List<String> ids = labels.convertToEntityProperty(databaseValue);
            if (ids == null) {
                return null;
            }
            List<WrongLabelDto> list = new ArrayList<>();
            for (String id : ids) {
                list.add(new WrongLabelDto(id));
            }
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<WrongLabelDto> entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            List<String> ids = new ArrayList<>();
            for (WrongLabelDto dto : entityProperty) {
                // A null element is stored as JSON null and reads back as a WrongLabelDto whose
                // label is null.
                ids.add(dto == null ? null : dto.getLabel());
            }
            return labels.convertToDatabaseValue(ids);
        }
    }
}
