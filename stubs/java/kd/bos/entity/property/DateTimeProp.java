// Stand-in of the host platform: a date-time field.
package kd.bos.entity.property;

import java.util.Date;

public class DateTimeProp extends FieldProp {
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";

    public DateTimeProp() {
        setPropertyType(Date.class);
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDisplayFormatString() {
        return dateFormat;
    }

    @Override
    protected Object convert(Object value) {
        return PropValues.toDate(value);
    }
}
