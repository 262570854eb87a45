package com.zalvoria.libsv2.form;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv1.net.http.multipart.StringPart;
import com.zalvoria.libsv2.user.UserInfo;

import java.util.List;
import java.util.Map;

/** Turns form values into multipart parts. */
public class FormDataUtil {

	/** Adds the user's token and each value of the item as a text part. */
	public static void convertTokenForm(DataItem item, List<Part> parts) {
		// Only userToken is added, with no userId. It comes before the item's fields.
		parts.add(new StringPart("userToken", UserInfo.getUserToken()));
		for (Map.Entry<String, String> field : item.toFormFields().entrySet()) {
			parts.add(new StringPart(field.getKey(), field.getValue()));
		}
	}
}
