package de.daldazo.servicenative.symbols;

/**
 * 
 * A warning-light symbol with its icon URL and explanation.
 * 
 */
public class Symbol
{
	private String title;
	private String subtitle;
	private String description;
	private String url;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
