<?xml version="1.0" encoding="ISO-8859-1"?>
<helpset version="2.0">
  <title>AlroMex 2 Help</title>
  <maps>
    <homeID>alromex.top</homeID>
    <mapref location="alromex/help/AlroMexMap.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>alromex/help/AlroMexTOC.xml</data>
  </view>
</helpset>
