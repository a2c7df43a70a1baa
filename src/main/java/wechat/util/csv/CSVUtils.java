/*
 * Writes rows to a new UTF-8 CSV file, with the header labels on the first line and each row's
 * values in header-key order after it. It also deletes a file given its directory and name.
 */
package wechat.util.csv;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CSV文件生成与删除
 */
public class CSVUtils {

	/**
	 * 功能描述：生成CSV文件，首行为表头，其后每行按表头的键取值
	 * @param exportData 数据行
	 * @param map 表头
	 * @param outPutPath 文件目录
	 * @param fileName 文件名前缀，生成的文件名另加编号与.csv
	 * @return 生成的文件
	 */
	public static File createCSVFile(List<Map<String, String>> exportData, LinkedHashMap<String, String> map,
			String outPutPath, String fileName) {
		try {
			File dir = new File(outPutPath);
			dir.mkdirs();
			// createTempFile puts a unique number between the prefix and .csv, so exports never
			// overwrite each other. A prefix under three characters throws
			// IllegalArgumentException, which is not caught here.
			File csvFile = File.createTempFile(fileName, ".csv", dir);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvFile), "UTF-8"));
			writer.write(String.join(",", map.values()));
			writer.newLine();
			for (Map<String, String> row : exportData) {
				StringBuilder line = new StringBuilder();
				for (String key : map.keySet()) {
					if (line.length() > 0) {
						line.append(",");
					}
					String value = row.get(key);
					// A key the row lacks gives an empty cell: keys a,b and row {b=2} give ",2".
					line.append(value == null ? "" : value);
				}
				writer.write(line.toString());
				writer.newLine();
			}
			writer.close();
			return csvFile;
		} catch (IOException e) {
			throw new IllegalStateException("生成CSV文件失败：" + outPutPath, e);
		}
	}

	/**
	 * 功能描述：删除文件
	 * @param path 目录，以/结尾
	 * @param fileName 文件名
	 * @return
	 */
	public static boolean deleteFile(String path, String fileName) {
		return new File(path + fileName).delete();
	}
}
