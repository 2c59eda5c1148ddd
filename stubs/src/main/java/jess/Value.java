/*
 * Holds a type code and one payload (a String, Integer, Double or ValueVector). Numeric getters go
 * through double, parsing text and throwing ReteException when it is not a number. Equality counts
 * an atom and a string of the same text as equal, and an integer and a float of equal value as
 * equal, and hashCode matches by hashing the double value or the text.
 */
package jess;

/**
 * Stand-in for Jess: a typed value. The type codes are the ones the rules package writes as
 * numbers: 1 atom, 2 string, 4 integer, 16 fact id, 32 float, 512 list, 1024 fact descriptor
 * (128 ordered, 256 unordered); 8, 64 and 8192 are this engine's variables, calls and
 * multifield variables. An atom and a string of the same text are equal, as are equal numbers.
 */
public class Value
{
    public static final int ATOM = 1, STRING = 2, INTEGER = 4, VARIABLE = 8, FACT_ID = 16, FLOAT = 32,
        FUNCALL = 64, ORDERED_FACT = 128, UNORDERED_FACT = 256, LIST = 512, DESCRIPTOR = 1024, MULTIVARIABLE = 8192;

    private final int type;
    private final Object value; // String, Integer, Double or ValueVector

    public Value(String s, int type)
    {
        this.type = type;
        this.value = s;
    }

    public Value(int i, int type)
    {
        this.type = type;
        this.value = type == FLOAT ? (Object) Double.valueOf(i) : Integer.valueOf(i);
    }

    public Value(double d, int type)
    {
        this.type = type;
        this.value = type == FLOAT ? (Object) Double.valueOf(d) : Integer.valueOf((int) d);
    }

    public Value(ValueVector list, int type)
    {
        this.type = type;
        this.value = list;
    }

    public int type()
    {
        return type;
    }

    boolean isNumber()
    {
        return value instanceof Number;
    }

    boolean isText()
    {
        return type == ATOM || type == STRING;
    }

    public String stringValue() throws ReteException
    {
        return value instanceof String ? (String) value : toString();
    }

    public int intValue() throws ReteException
    {
        return (int) floatValue();
    }

    public double floatValue() throws ReteException
    {
        if (value instanceof Number) return ((Number) value).doubleValue();
        try
        {
            return Double.parseDouble(String.valueOf(value));
        }
        catch (NumberFormatException e)
        {
            throw new ReteException("Value", "not a number:", String.valueOf(value));
        }
    }

    public ValueVector listValue() throws ReteException
    {
        if (value instanceof ValueVector) return (ValueVector) value;
        return new ValueVector().add(this);
    }

    public int factIDValue() throws ReteException
    {
        return intValue();
    }

    public int descriptorValue() throws ReteException
    {
        return intValue();
    }

    public boolean equals(Object o)
    {
        if (o instanceof String) return isText() && value.equals(o);
        if (!(o instanceof Value)) return false;
        Value v = (Value) o;
        if (isNumber() && v.isNumber()) return ((Number) value).doubleValue() == ((Number) v.value).doubleValue() && (type == v.type || type + v.type == INTEGER + FLOAT);
        if (isText() && v.isText()) return value.equals(v.value);
        return type == v.type && value.toString().equals(v.value.toString());
    }

    public int hashCode()
    {
        return isNumber() ? Double.hashCode(((Number) value).doubleValue()) : value.toString().hashCode();
    }

    public String toString()
    {
        switch (type)
        {
            case STRING: return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            case VARIABLE: return "?" + value;
            case MULTIVARIABLE: return "$?" + value;
            case FACT_ID: return "<Fact-" + value + ">";
            case FUNCALL: return "(" + value + ")";
            default: return String.valueOf(value);
        }
    }
}
