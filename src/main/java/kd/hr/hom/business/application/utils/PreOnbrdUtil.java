/*
 * Format checks for pre-onboarding data. telephoneVerify maps each non-null phone string to
 * whether it passes the area-code rule. checkFormat combines a phone verdict with a check of the
 * record's peremail field and returns one error string. The class holds no mutable state, and one
 * shared instance is reached through getInstance.
 */
package kd.hr.hom.business.application.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;

/** 预入职信息格式校验 */
public class PreOnbrdUtil {

    private static final PreOnbrdUtil INSTANCE = new PreOnbrdUtil();
    /** +区位码-号码，如 +86-13800000000 */
    private static final Pattern PHONE = Pattern.compile("^\\+(\\d{1,4})-(\\d+)$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static PreOnbrdUtil getInstance() {
        return INSTANCE;
    }

    /** 逐个校验手机号：+86 为 1 开头的 11 位数字，其他区位码为 4 到 15 位数字 */
    public Map<String, Boolean> telephoneVerify(List<String> phones) {
        // Keys are the untrimmed input strings, so repeated phones collapse into one entry. Null
        // entries are skipped, and an empty list gives an empty map.
        Map<String, Boolean> result = new HashMap<>();
        for (String phone : phones) {
            if (phone != null) {
                result.put(phone, verify(phone.trim()));
            }
        }
        return result;
    }

    private static boolean verify(String phone) {
        Matcher matcher = PHONE.matcher(phone);
        if (!matcher.matches()) {
            return false;
        }
        // Group 1 is the area code and group 2 the digits after the hyphen. For +86-13800000000
        // these are 86 and 13800000000, which has 11 digits and starts with 1, so it passes.
        String number = matcher.group(2);
        if ("86".equals(matcher.group(1))) {
            return number.length() == 11 && number.charAt(0) == '1';
        }
        // For any other code, +852-12345678 has 8 digits and passes, while +1-123 has 3 digits and
        // fails.
        return number.length() >= 4 && number.length() <= 15;
    }

    /** 记录的格式错误（手机号未通过校验、邮箱格式不对），以“；”分隔；无错误为空串 */
    public String checkFormat(DynamicObject record, boolean phoneOk) {
        List<String> errors = new ArrayList<>(2);
        if (!phoneOk) {
            errors.add(ResManager.loadKDString("手机号码格式不正确", "PreOnbrdUtil_0", "hr-hom-business"));
        }
        String email = record.getString("peremail");
        // A missing or empty e-mail is accepted; only a non-empty value is trimmed and matched.
        if (HRStringUtils.isNotEmpty(email) && !EMAIL.matcher(email.trim()).matches()) {
            errors.add(ResManager.loadKDString("邮箱格式不正确", "PreOnbrdUtil_1", "hr-hom-business"));
        }
        // An empty list joins to an empty string, which means no errors. Two errors give both
        // messages separated by the full-width semicolon.
        return String.join("；", errors);
    }
}
