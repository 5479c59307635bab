package kd.taxc.bdtaxr.common.util.file;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.alibaba.excel.EasyExcel;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.dto.BaseRowModel;

public class ExcelUtils {

    private static final Log LOGGER = LogFactory.getLog(ExcelUtils.class);

    /**
     * Writes the rows to a new temporary .xlsx file, one sheet, with the headers of the row class's
     * @ExcelProperty fields. Returns the file, or null when there are no rows or writing failed.
     */
    public static File exportExcel(List<? extends BaseRowModel> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            // The temporary file is not deleted here; the caller owns it.
            File file = File.createTempFile("export", ".xlsx");
            // The first row's class defines the columns, so every row must be of that class.
            EasyExcel.write(file, data.get(0).getClass()).sheet().doWrite(data);
            return file;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("export excel error", e);
            return null;
        }
    }
}
