-- urlcrack: finds the video address in a web page.
-- crack(pageUrl, html) returns a table { standardDef = url } with the first
-- absolute .m3u8, .mp4 or .flv address the page names, or an empty table.
function crack(pageUrl, html)
  for url in string.gmatch(html, "https?://[^%s\"'<>]+") do
    local path = string.lower(string.match(url, "^[^?#]*"))
    if string.find(path, "%.m3u8$") or string.find(path, "%.mp4$") or string.find(path, "%.flv$") then
      return { standardDef = url }
    end
  end
  return {}
end
