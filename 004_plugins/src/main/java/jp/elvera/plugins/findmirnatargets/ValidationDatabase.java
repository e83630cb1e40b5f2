/*
 * Validation database whose config read replaces one fixed stored website, for the database with
 * the name checked below, by the default website and writes it back.
 */
package jp.elvera.plugins.findmirnatargets;

public class ValidationDatabase extends MiRNADatabase {

	ValidationDatabase(String name) {
		super(name);
	}

	ValidationDatabase(ValidationDatabase database) {
		super(database);
	}

	@Override
	protected void readConfig() {
		super.readConfig();

		// Replace the old miRecords website with the current default
		String name = "miRecords";
		String website = "http://mirecords.biolead.org/";
		// Only an exact match of both name and stored website triggers the rewrite; any other
		// website set by the user is kept.
		if(name.equals(getName()) && website.equals(getWebsite())) {
			setWebsite((String) FindMiRNATargetsConfigUtilities.getDefaultParameterMap("miRecords").get("website"));
			FindMiRNATargetsConfigUtilities.getConfigWrapper().setProperty(makePropertyKey("website"), getWebsite());
		}
	}

}
