package beltaza;

import android.text.TextUtils;

/**
 * An organisation of a contact. The vCard side calls its fields company and title, the provider
 * side companyName and jobTitle; each pair is one field.
 */
public class Company extends ContactDataItem {
    private String company;
    private String title;

    public String getCompany() {
        return company;
    }

    public void setCompany(final String company) {
        this.company = company;
    }

    public String getCompanyName() {
        return company;
    }

    public void setCompanyName(final String companyName) {
        this.company = companyName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getJobTitle() {
        return title;
    }

    public void setJobTitle(final String jobTitle) {
        this.title = jobTitle;
    }

    /**
     * The company name, or the title when there is no name.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(company) ? title : company;
    }

    /**
     * TITLE comes before ORG, so that Contact.parseProperty joins the two into one company.
     */
    @Override
    public String toVcard() {
        final StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            builder.append(line(new StringBuilder("TITLE"), title));
        }
        if (!TextUtils.isEmpty(company)) {
            builder.append(line(new StringBuilder("ORG"), company));
        }
        return builder.toString();
    }

    @Override
    String value() {
        return company + "|" + title;
    }
}
