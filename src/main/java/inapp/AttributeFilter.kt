/*
 * Holds one attribute filter: a name, up to two operand values, an operator string and an integer
 * data type, all mutable. equals, hashCode and toString each cover all five fields, so filters
 * with the same contents compare equal and hash alike.
 */
package inapp

class AttributeFilter(
    name: String?,
    value1: Any?,
    value2: Any?,
    operator: String?,
    var dataType: Int,
){
    var name: String? = name
    var value1: Any? = value1
    var value2: Any? = value2
    var operator: String? = operator

    /**
     * The no-argument form leaves every field null and dataType at 0.
     */
    constructor() : this(null, null, null, null, 0)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttributeFilter) return false

        if (name != other.name) return false
        if (value1 != other.value1) return false
        if (value2 != other.value2) return false
        if (operator != other.operator) return false
        if (dataType != other.dataType) return false

        return true
    }

    /**
     * Null fields add 0. Since the fields are mutable, changing one after the filter is stored as
     * a hash key changes its hash.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (value1?.hashCode() ?: 0)
        result = 31 * result + (value2?.hashCode() ?: 0)
        result = 31 * result + (operator?.hashCode() ?: 0)
        result = 31 * result + dataType.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttributeFilter(name=$name, value1=$value1, value2=$value2, operator=$operator, dataType=$dataType)"
    }

}
