precision mediump float;

uniform sampler2D u_Texture;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;

void main()
{
    // Star sprite tinted by the star's colour and brightness
    gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * v_Color;
}
