/*
 * Collects the implementations registered for one interface name and resolves a key to an
 * implementation class name. put stores each implementation under its key and remembers the most
 * recent one flagged as default. getInterfaceImpl looks up by key, or falls back to that default
 * when no key is given.
 */
package com.zalnerex.launcher.router

class ModelMeta(val interfaceName: String) {
    var implList: MutableMap<String, ModelImpl>
    var defaultImpl: ModelImpl? = null

    init {
        implList = HashMap<String, ModelImpl>()
    }

    fun put(modelImpl: ModelImpl) {
        // An implementation with a key already in the map replaces the earlier one; if several are
        // flagged default, the last one put wins.
        implList[modelImpl.key] = modelImpl
        if (modelImpl.isDefault) {
            defaultImpl = modelImpl
        }
    }

    @JvmOverloads
    fun getInterfaceImpl(key: String? = null): String? {
        return if (key == null) {
            defaultImpl?.interfaceImplName
        } else {
            // An unknown key returns null instead of falling back to the default.
            implList[key]?.interfaceImplName
        }
    }

    class ModelImpl(
        val interfaceImplName: String,
        val key: String,
        val isDefault: Boolean
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ModelImpl

            if (interfaceImplName != other.interfaceImplName) return false
            if (key != other.key) return false
            if (isDefault != other.isDefault) return false

            return true
        }

        /**
         * Combines the same three fields that equals compares, so equal implementations hash
         * alike.
         */
        override fun hashCode(): Int {
            var result = interfaceImplName.hashCode()
            result = 31 * result + key.hashCode()
            result = 31 * result + isDefault.hashCode()
            return result
        }

        override fun toString(): String {
            return "ModelImpl(interfaceImplName='$interfaceImplName', key='$key', isDefault=$isDefault)"
        }


    }
}
