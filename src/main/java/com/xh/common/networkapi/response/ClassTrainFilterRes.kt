package com.xh.common.networkapi.response

/** Filters of the class-training list: subjects, data sources and training types. */
class ClassTrainFilterRes {
    var classTrainSubjectIdList: List<Int>? = null
    /** Filled by the model from classTrainSubjectIdList and the subject dictionary. */
    var subjectList: List<SubjectBean> = ArrayList()
    var dataSource: List<DataSource>? = null
    var classTrainType: List<ClassTrainType>? = null

    class SubjectBean(var subjectId: Int, var subjectName: String)

    class DataSource {
        var sourceId: Int = 0
        var sourceName: String = ""
    }

    class ClassTrainType {
        var classTrainId: Int = 0
        var classTrainName: String = ""
    }
}
